// Stand-in for the AppLovin SDK, to build and run this project here.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    private final Handler handler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(listener);
    }

    /**
     * Unlike the SDK, size and zone id are ignored; AppLovinSdk's fields decide.
     */
    private void load(AppLovinAdLoadListener listener) {
        handler.post(() -> {
            if (AppLovinSdk.standInLoadErrorCode != 0) {
                listener.failedToReceiveAd(AppLovinSdk.standInLoadErrorCode);
            } else {
                listener.adReceived(new AppLovinAd());
            }
        });
    }
}
