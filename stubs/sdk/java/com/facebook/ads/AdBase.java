// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

// What the ads share: the placement, the load state and the listener, called on the main thread.
abstract class AdBase<L extends AdListener> implements Ad {

    final Handler handler = new Handler(Looper.getMainLooper());

    L listener;

    private final String placementId;

    private boolean loaded = false;

    private boolean invalidated = false;

    AdBase(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Only destroy invalidates an ad in this stub; Audience Network also invalidates a loaded ad
     * once it expires.
     */
    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void loadAd() {
        handler.post(() -> {
            if (AdSettings.standInError != null) {
                listener.onError(this, AdSettings.standInError);
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    /**
     * Shows the loaded ad once: the listener then hears the calls of showing, or the error set in
     * AdSettings. False when no ad is loaded.
     */
    boolean show(Runnable showing) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(() -> {
            if (AdSettings.standInError != null) {
                listener.onError(this, AdSettings.standInError);
            } else {
                showing.run();
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        invalidated = true;
    }
}
