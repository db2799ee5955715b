// Stand-in for the AppLovin SDK, to build and run this project here.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    /**
     * The stand-in's control, not SDK API: a load fails with standInLoadErrorCode when it is not
     * 0, and a shown video ends having played standInPercentViewed percent, fully watched or not
     * as standInFullyWatched says. The defaults load and play the whole video.
     */
    public static int standInLoadErrorCode = 0;

    public static double standInPercentViewed = 100.0;

    public static boolean standInFullyWatched = true;

    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    private final AppLovinAdService adService = new AppLovinAdService();

    // One instance for each SDK key.
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
