/*
 * Stand-in for the cocos2d-x engine's native side of AdfurikunNativeActivityBridge: records each native call.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call only appends a line such as native.onNativeMovieAdViewPlayFinish(app1, true) to
 * CocosEngine's list, arguments in their Java string form.
 */
@Implements(jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge.class)
public class ShadowNativeBridge {
    @Implementation
    protected static void onNativeMovieAdViewLoadError(String appId, int code) {
        CocosEngine.record("native", "onNativeMovieAdViewLoadError", appId, code);
    }

    @Implementation
    protected static void onNativeMovieAdViewLoadFinish(String appId) {
        CocosEngine.record("native", "onNativeMovieAdViewLoadFinish", appId);
    }

    @Implementation
    protected static void onNativeMovieAdViewPlayFail(String appId, int code) {
        CocosEngine.record("native", "onNativeMovieAdViewPlayFail", appId, code);
    }

    @Implementation
    protected static void onNativeMovieAdViewPlayFinish(String appId, boolean isSkip) {
        CocosEngine.record("native", "onNativeMovieAdViewPlayFinish", appId, isSkip);
    }

    @Implementation
    protected static void onNativeMovieAdViewPlayStart(String appId) {
        CocosEngine.record("native", "onNativeMovieAdViewPlayStart", appId);
    }
}
