/*
 * Stand-in for the cocos2d-x engine's native side of AdfurikunNativeAdFlexActivityBridge: records each native call.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call only appends a line such as flex.onFinishedPlaying(app1) to CocosEngine's list, which
 * nothing clears but CocosEngine.clear().
 */
@Implements(jp.tjkapp.adfurikun.movienativeadflex.cocos2dx.AdfurikunNativeAdFlexActivityBridge.class)
public class ShadowFlexBridge {
    @Implementation
    protected static void onPrepareSuccess(String appId) {
        CocosEngine.record("flex", "onPrepareSuccess", appId);
    }

    @Implementation
    protected static void onPrepareFailure(String appId, int code) {
        CocosEngine.record("flex", "onPrepareFailure", appId, code);
    }

    @Implementation
    protected static void onStartPlaying(String appId, String adnetworkKey) {
        CocosEngine.record("flex", "onStartPlaying", appId, adnetworkKey);
    }

    @Implementation
    protected static void onFinishedPlaying(String appId) {
        CocosEngine.record("flex", "onFinishedPlaying", appId);
    }

    @Implementation
    protected static void onFailedPlaying(String appId) {
        CocosEngine.record("flex", "onFailedPlaying", appId);
    }

    @Implementation
    protected static void onAdClose(String appId) {
        CocosEngine.record("flex", "onAdClose", appId);
    }
}
