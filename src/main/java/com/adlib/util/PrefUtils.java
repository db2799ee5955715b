/*
 * Reads and writes ints in a named private preferences file; putInt uses apply(), so memory
 * updates at once and disk later.
 */
package com.adlib.util;

import android.content.Context;

public class PrefUtils {

    public static int getInt(Context context, String file, String key, int defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
