// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
