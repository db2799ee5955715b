/*
 * Helpers for string emptiness, UTF-8 URL form encoding and decoding, and a connectivity check;
 * encode and decode failures give null in place of an exception.
 */
package com.adlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AppUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String urlEncode(String s) {
        try {
            // Form encoding, so a space becomes "+" and "a&b" becomes "a%26b"; UTF-8 is always
            // present in Java, so the catch only satisfies the checked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Returns null for null and for a string that is not validly encoded (e.g. a lone '%').
     */
    public static String urlDecode(String s) {
        if (s == null)
            return null;
        try {
            // Also turns "+" back into a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for an active network that is connected; one still connecting counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
