/*
 * Static getters that read device, locale, network and app values from Build, system properties,
 * the context's configuration and system services. No state is kept, so each call reads the
 * current value and follows configuration or network changes. Methods that take a Context need one
 * that can reach resources and system services.
 */
package com.adlib.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and app values for event URLs. A value that the device cannot give is "". The device and
 * connection types use the OpenRTB codes.
 */
public class DeviceInfo {

    private static final int DEVICE_TYPE_PHONE = 4;
    private static final int DEVICE_TYPE_TABLET = 5;

    private static final int CONNECTION_TYPE_UNKNOWN = 0;
    private static final int CONNECTION_TYPE_ETHERNET = 1;
    private static final int CONNECTION_TYPE_WIFI = 2;
    private static final int CONNECTION_TYPE_CELLULAR = 3;

    public static String getUserAgent() {
        // When the property is unset, the result is "" instead of null.
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOs() {
        return "android";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMaker() {
        return Build.MANUFACTURER;
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    private static Locale getLocale(Context context) {
        // The locale of the current configuration; getLanguage and getCountry read its parts, so a
        // ja_JP locale gives "ja" and "JP", and a locale with no region gives "" as its country.
        return context.getResources().getConfiguration().locale;
    }

    /**
     * A tablet is a device whose smallest screen side is at least 600 dp.
     */
    public static int getDeviceType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // 600 itself counts as a tablet; for example 360 gives phone (4) and 800 gives tablet (5).
        return config.smallestScreenWidthDp >= 600 ? DEVICE_TYPE_TABLET : DEVICE_TYPE_PHONE;
    }

    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, reports unknown (0).
        if (info == null || !info.isConnected())
            return CONNECTION_TYPE_UNKNOWN;
        // Only ethernet, Wi-Fi and mobile are mapped; any other network type falls to unknown.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return CONNECTION_TYPE_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_TYPE_CELLULAR;
            default:
                return CONNECTION_TYPE_UNKNOWN;
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device with no telephony service gives null here and so "".
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package data; a missing versionName or a failed lookup
            // gives "".
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppBundle(Context context) {
        return context.getPackageName();
    }

    /**
     * Read through Google Play services when the app has them. Without them, or when the call
     * fails (Play services refuse it on the main thread), the id is "".
     */
    public static String getAdvertisingId(Context context) {
        try {
            // The client is reached by reflection, so this compiles and runs without Play services
            // on the classpath; a missing class or method and any failure inside the call all end
            // in the catch below.
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // The lookup method is static, so null is the invoke target.
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            String id = (String) info.getClass().getMethod("getId").invoke(info);
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }
}
