// Stand-in for the AppLovin SDK, to build and run this project here.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppLovinAdClickListener clickListener;

    private AppLovinAdDisplayListener displayListener;

    private AppLovinAdVideoPlaybackListener playbackListener;

    private AppLovinAdLoadListener loadListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        handler.post(() -> show(ad, playbackListener, displayListener));
    }

    // A dismissed dialog gives no calls of a showing not yet begun.
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
    }

    // A showing of a video ad: displayed, played to the end, hidden.
    static void show(AppLovinAd ad, AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener) {
        // Unlike the SDK, which reports these as the video plays, all four calls come in one
        // main-looper message; the click and load listeners set above are never called.
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
        playbackListener.videoPlaybackEnded(ad, AppLovinSdk.standInPercentViewed, AppLovinSdk.standInFullyWatched);
        displayListener.adHidden(ad);
    }
}
