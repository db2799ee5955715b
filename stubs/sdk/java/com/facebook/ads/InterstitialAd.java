// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean show() {
        return show(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            // Dismissed follows at once here; Audience Network calls it only when the user closes
            // the ad.
            listener.onInterstitialDismissed(this);
        });
    }
}
