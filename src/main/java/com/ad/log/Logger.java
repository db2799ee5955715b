package com.ad.log;

import android.util.Log;

/**
 * Debug log of the ad view library.
 */
public class Logger {

    /**
     * Every message of the library goes out under this one tag, at debug level.
     */
    private static final String TAG = "AdView";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
