/*
 * Stand-in for the cocos2d-x engine's native side of AdfurikunInterstitialActivityBridge: records each native call.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Calls are recorded under the prefix interstitial, which tells them apart from reward and flex
 * calls of the same names.
 */
@Implements(jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge.class)
public class ShadowInterstitialBridge {
    @Implementation
    protected static void onPrepareSuccess(String appId) {
        CocosEngine.record("interstitial", "onPrepareSuccess", appId);
    }

    @Implementation
    protected static void onPrepareFailure(String appId, int code) {
        CocosEngine.record("interstitial", "onPrepareFailure", appId, code);
    }

    @Implementation
    protected static void onStartPlaying(String appId, String adnetworkKey) {
        CocosEngine.record("interstitial", "onStartPlaying", appId, adnetworkKey);
    }

    @Implementation
    protected static void onFinishedPlaying(String appId) {
        CocosEngine.record("interstitial", "onFinishedPlaying", appId);
    }

    @Implementation
    protected static void onFailedPlaying(String appId) {
        CocosEngine.record("interstitial", "onFailedPlaying", appId);
    }

    @Implementation
    protected static void onAdClose(String appId) {
        CocosEngine.record("interstitial", "onAdClose", appId);
    }
}
