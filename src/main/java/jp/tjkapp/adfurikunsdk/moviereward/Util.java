package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

class Util {

	/**
	 * Sizes are given in dp and held in pixels of the activity's display.
	 */
	static AdfurikunViewHolder createViewHolder(Activity activity, int width, int height) {
		float density = activity.getResources().getDisplayMetrics().density;
		// The cast truncates: 100 dp at density 2.625 gives 262 px.
		return new AdfurikunViewHolder((int) (width * density), (int) (height * density));
	}

	static boolean matches(String str, String regex) {
		// A null string gives false; the regex must match the whole string.
		return null != str && str.matches(regex);
	}

	static String getCurrentCountryCode() {
		// Empty when the default locale has no country.
		return Locale.getDefault().getCountry();
	}

	/**
	 * The application's meta-data from its manifest, or null when it has none.
	 */
	static Bundle getBundle(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * How much wider than 16:9 the ad is; 320x180 gives 1.0, 320x90 gives 2.0.
	 */
	static double getNativeAdRatioFromRelative(int width, int height) {
		// Double division: a height of 0 gives Infinity, or NaN when the width is 0 as well.
		return (width / (double) height) / (16.0 / 9.0);
	}

	static void post(Runnable runnable) {
		// The runnable always runs later on the main thread, even when posted from it.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
