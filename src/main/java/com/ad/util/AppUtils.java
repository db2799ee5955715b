package com.ad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    /**
     * Decoded embedded images, so each base64 string is decoded once until cleanUp.
     */
    private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    /**
     * Drops the decoded images. AdView calls it on destroy.
     */
    public static synchronized void cleanUp() {
        images.clear();
    }

    /**
     * true when the text has a character other than whitespace.
     */
    public static boolean hasText(String text) {
        // null, "" and "  " are all false here.
        return text != null && TextUtils.getTrimmedLength(text) > 0;
    }

    public static boolean isNotEmpty(String text) {
        // Unlike hasText, " " is true here.
        return text != null && text.length() > 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Not rounded; callers cast the result to int.
     */
    public static float dpToPx(Context context, int dp) {
        // 16 dp at density 2.75 gives 44.0 px; 8 dp at 1.5 gives 12.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The whole physical screen in pixels, {width, height}.
     */
    public static int[] getScreenSize(Activity activity) {
        Point size = new Point();
        // getRealSize counts the system bars, unlike getDisplaySize.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * The part of the screen the app draws in, {width, height}; system bars are left out.
     */
    public static int[] getDisplaySize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing more can be done with a stream that fails to close.
        }
    }

    /**
     * Returns null when the string is not an image.
     */
    public static synchronized Bitmap decodeImage(String base64) {
        Bitmap image = images.get(base64);
        if (image == null) {
            // A string that is not valid base64 makes Base64.decode throw
            // IllegalArgumentException; only bytes that are not an image give null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A failed decode is not stored, so the same string is decoded again on the next call.
            if (image != null) images.put(base64, image);
        }
        return image;
    }
}
