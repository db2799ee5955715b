/*
 * Writes debug messages to logcat under one fixed tag, so all output can be filtered together.
 */
package com.adlib.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "adlib";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
