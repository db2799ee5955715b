/*
 * Each method checks its flag on every call, through the application context that AdfurikunSdk
 * stores. It then writes at the level its name gives: plain names at debug, _i at info, _w at
 * warn, _e at error.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.util.Log;

/**
 * debug* lines are written when the app's meta-data sets adfurikun_test, detail* lines when it
 * sets adfurikun_detail_log; nothing is written before AdfurikunSdk.init.
 */
class LogUtil {

	static void debug(String tag, String message) {
		if (isDebug()) {
			Log.d(tag, message);
		}
	}

	static void debug_i(String tag, String message) {
		if (isDebug()) {
			Log.i(tag, message);
		}
	}

	static void debug_w(String tag, String message) {
		if (isDebug()) {
			Log.w(tag, message);
		}
	}

	static void debug_e(String tag, String message) {
		if (isDebug()) {
			Log.e(tag, message);
		}
	}

	static void detail(String tag, String message) {
		if (isDetail()) {
			Log.d(tag, message);
		}
	}

	static void detail_i(String tag, String message) {
		if (isDetail()) {
			Log.i(tag, message);
		}
	}

	private static boolean isDebug() {
		Context context = AdfurikunSdk.getInstance().getAppContext();
		// A null context short-circuits, so AdrurikunBuildConfig is never asked before init.
		return null != context && AdrurikunBuildConfig.isDebugMode(context);
	}

	private static boolean isDetail() {
		Context context = AdfurikunSdk.getInstance().getAppContext();
		return null != context && AdrurikunBuildConfig.isDetailLog(context);
	}
}
