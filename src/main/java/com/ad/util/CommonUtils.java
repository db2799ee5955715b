package com.ad.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The names some views use for AppUtils' helpers.
 */
public class CommonUtils {

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isOnline(context);
    }

    public static boolean isNotEmpty(String text) {
        return AppUtils.isNotEmpty(text);
    }

    public static float dpToPx(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static Bitmap base64ToBitmap(String base64) {
        return AppUtils.decodeImage(base64);
    }
}
