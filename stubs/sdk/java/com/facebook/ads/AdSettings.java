// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    /**
     * The stand-in's control, not SDK API: while set, every load and show reports this error
     * through onError instead of loading or showing. Null, the default, loads and shows.
     */
    public static AdError standInError;

    public enum TestAdType {
        VIDEO_HD_16_9_46S_APP_INSTALL
    }

    private static boolean videoAutoplay;

    private static boolean videoAutoplayOnMobile;

    private static TestAdType testAdType;

    private static final Set<String> testDevices = new HashSet<>();

    public static void setVideoAutoplay(boolean autoplay) {
        videoAutoplay = autoplay;
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
        videoAutoplayOnMobile = autoplay;
    }

    // A debuggable app, or one that added a test device, gets test ads.
    public static boolean isTestMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || !testDevices.isEmpty();
    }

    public static void setTestAdType(TestAdType type) {
        testAdType = type;
    }

    public static void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
