/*
 * String emptiness, SHA-256 hashing through HashUtilKt, and dp-to-pixel conversion by display
 * density.
 */
package com.common.util;

import android.content.Context;

import jp.tjkapp.adfurikunsdk.moviereward.HashUtilKt;

public class AppUtils {

	public static boolean isEmpty(String str) {
		return null == str || str.length() == 0;
	}

	/**
	 * Lower-case hex SHA-256 of the string.
	 */
	public static String hash(String str) {
		return HashUtilKt.hashSHA256(null, str);
	}

	public static float convertDpToPx(Context context, int dp) {
		// For example, 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
