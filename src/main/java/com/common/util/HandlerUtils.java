package com.common.util;

import android.os.Handler;

/**
 * Handler calls that ignore a null handler, so callers may use them before or after their
 * handler exists.
 */
public class HandlerUtils {

	public static void post(Handler handler, Runnable runnable) {
		if (null != handler) {
			handler.post(runnable);
		}
	}

	public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
		if (null != handler) {
			handler.postDelayed(runnable, delayMillis);
		}
	}

	public static void removeCallbacks(Handler handler, Runnable runnable) {
		if (null != handler && null != runnable) {
			handler.removeCallbacks(runnable);
		}
	}
}
