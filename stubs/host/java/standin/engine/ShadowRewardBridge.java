/*
 * Stand-in for the cocos2d-x engine's native side of AdfurikunRewardActivityBridge: records each native call.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call only appends a line such as reward.onPrepareFailure(app1, 3) to CocosEngine's list,
 * shared with the other bridges' shadows.
 */
@Implements(jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge.class)
public class ShadowRewardBridge {
    @Implementation
    protected static void onPrepareSuccess(String appId) {
        CocosEngine.record("reward", "onPrepareSuccess", appId);
    }

    @Implementation
    protected static void onPrepareFailure(String appId, int code) {
        CocosEngine.record("reward", "onPrepareFailure", appId, code);
    }

    @Implementation
    protected static void onStartPlaying(String appId, String adnetworkKey) {
        CocosEngine.record("reward", "onStartPlaying", appId, adnetworkKey);
    }

    @Implementation
    protected static void onFinishedPlaying(String appId) {
        CocosEngine.record("reward", "onFinishedPlaying", appId);
    }

    @Implementation
    protected static void onFailedPlaying(String appId) {
        CocosEngine.record("reward", "onFailedPlaying", appId);
    }

    @Implementation
    protected static void onAdClose(String appId) {
        CocosEngine.record("reward", "onAdClose", appId);
    }
}
