/*
 * Delays a runnable on a handler; false means its looper is exiting and it won't run.
 */
package com.adlib.util;

import android.os.Handler;

public class HandlerUtils {

    public static boolean postDelayed(Handler handler, Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }
}
