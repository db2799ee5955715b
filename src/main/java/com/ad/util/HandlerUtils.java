package com.ad.util;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Posting helpers. A null handler is skipped, because some handlers exist only for some ad types
 * or are cleared on release.
 */
public class HandlerUtils {

    /**
     * Starts a background thread with the given name and returns a handler on its looper.
     */
    public static Handler createHandler(String name) {
        // Each call starts another thread, which runs until its looper is quit.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper blocks until the new thread has prepared its looper.
        return new Handler(thread.getLooper());
    }

    public static void post(Handler handler, Runnable runnable) {
        if (handler != null) handler.post(runnable);
    }

    /**
     * Always posts to the activity's main thread, even when called from it.
     */
    public static void post(Activity activity, Runnable runnable) {
        // A new Handler each time, so a runnable posted here cannot be removed later through
        // removeCallbacks.
        post(new Handler(activity.getMainLooper()), runnable);
    }

    public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
        if (handler != null) handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Handler handler, Runnable runnable) {
        if (handler != null) handler.removeCallbacks(runnable);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnActivity(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
