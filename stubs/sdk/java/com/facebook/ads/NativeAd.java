// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Mimics a native ad: the registered view reports clicks and logs one impression on first window
 * attachment, but the media and icon views are ignored, unlike the real SDK.
 */
public class NativeAd extends AdBase<NativeAdListener> {

    // An image part of the ad; the stand-in's parts carry no pixels.
    public static class Image {
    }

    private final Image adIcon = new Image();

    private final Image adChoicesIcon = new Image();

    private View view;

    private boolean impressionLogged = false;

    // The impression is logged once, when the registered view is first in a window.
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View v) {
            if (!impressionLogged) {
                impressionLogged = true;
                handler.post(() -> listener.onLoggingImpression(NativeAd.this));
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }

    };

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
        unregisterView();
        this.view = view;
        view.setOnClickListener(v -> listener.onAdClicked(this));
        view.addOnAttachStateChangeListener(attachListener);
        if (view.isAttachedToWindow()) {
            attachListener.onViewAttachedToWindow(view);
        }
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
        registerViewForInteraction(view, mediaView);
    }

    public void unregisterView() {
        if (view != null) {
            view.setOnClickListener(null);
            view.setClickable(false);
            view.removeOnAttachStateChangeListener(attachListener);
            view = null;
        }
    }

    public Image getAdChoicesIcon() {
        return isAdLoaded() ? adChoicesIcon : null;
    }

    public Image getAdIcon() {
        return isAdLoaded() ? adIcon : null;
    }

    /**
     * Fixed text, unlike the real SDK's ad-supplied text.
     */
    public String getAdCallToAction() {
        return isAdLoaded() ? "Call to action" : null;
    }

    public boolean hasCallToAction() {
        return getAdCallToAction() != null;
    }

    public String getAdvertiserName() {
        return isAdLoaded() ? "Advertiser" : null;
    }

    public String getAdBodyText() {
        return isAdLoaded() ? "Body text" : null;
    }
}
