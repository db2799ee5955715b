/*
 * Native entry points that pass ad lifecycle events, keyed by app id, to native code; calling one
 * before a loaded native library provides it throws UnsatisfiedLinkError.
 */
package jp.tjkapp.adfurikun.moviereward.cocos2dx;

public class AdfurikunRewardActivityBridge
{
    public static native void onPrepareSuccess(String adfurikunAppId);
    public static native void onPrepareFailure(String adfurikunAppId, int code);
    public static native void onStartPlaying(String adfurikunAppId, String adnetworkKey);
    public static native void onFinishedPlaying(String adfurikunAppId);
    public static native void onFailedPlaying(String adfurikunAppId);
    public static native void onAdClose(String adfurikunAppId);
}
