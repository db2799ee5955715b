/*
 * Declares static native (JNI) callbacks that carry an app id to native code for prepare success
 * or failure, playback start, finish or failure, and ad close, alongside five static int codes and
 * a cached name.
 */
package jp.tjkapp.adfurikun.movienativeadflex.cocos2dx;

public class AdfurikunNativeAdFlexActivityBridge
{
    private static int firstCode = 1;

    private static int secondCode = 2;

    private static int thirdCode = 3;

    private static int fourthCode = 4;

    private static int fifthCode = 5;

    private static String cachedName;

    /**
     * Being native, each callback runs native code and needs its library loaded before the first
     * call; otherwise Java throws UnsatisfiedLinkError.
     */
    public static native void onPrepareSuccess(String adfurikunAppId);
    public static native void onPrepareFailure(String adfurikunAppId, int code);
    public static native void onStartPlaying(String adfurikunAppId, String adnetworkKey);
    public static native void onFinishedPlaying(String adfurikunAppId);
    public static native void onFailedPlaying(String adfurikunAppId);
    public static native void onAdClose(String adfurikunAppId);

}
