// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}
