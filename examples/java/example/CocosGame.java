/*
 * The game's side of the cocos bridges: what the game's C++ code calls through JNI. The answers
 * come back to the game through the bridges' native methods (here recorded by the engine
 * stand-in).
 */
package example;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge;
import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge.HorizontalGravity;
import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge.VerticalGravity;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class CocosGame {
    // The game's design size, which the native ad's frame is given in
    private static final float DESIGN_WIDTH = 640;
    private static final float DESIGN_HEIGHT = 1136;

    public static void initInterstitial(String appId) {
        say("AdfurikunInterstitialActivityBridge.initializeWithAppID(" + appId + ")");
        AdfurikunInterstitialActivityBridge.initializeWithAppID(appId);
    }

    /** A rewarded app id is added as such first; the interstitial bridge then serves it. */
    public static void initReward(String appId) {
        say("AdfurikunSdk.addAppId(" + appId + ", REWARD)");
        AdfurikunSdk.addAppId(appId, AdfurikunMovieType.AdType.REWARD);
        initInterstitial(appId);
    }

    public static void load(String appId) {
        say("AdfurikunInterstitialActivityBridge.load(" + appId + ")");
        AdfurikunInterstitialActivityBridge.load(appId);
    }

    public static boolean isPrepared(String appId) {
        boolean prepared = AdfurikunInterstitialActivityBridge.isPrepared(appId);
        say("AdfurikunInterstitialActivityBridge.isPrepared(" + appId + ") = " + prepared);
        return prepared;
    }

    public static void play(String appId) {
        say("AdfurikunInterstitialActivityBridge.play(" + appId + ")");
        AdfurikunInterstitialActivityBridge.play(appId);
    }

    /** Creates the ad at 320x180, its size until a frame call. */
    public static void initNative(String appId) {
        say("AdfurikunNativeActivityBridge.initializeWithAppID(" + appId + ", 0, 0, 320, 180)");
        AdfurikunNativeActivityBridge.initializeWithAppID(appId, 0, 0, 320, 180);
        say("AdfurikunNativeActivityBridge.load(" + appId + ")");
        AdfurikunNativeActivityBridge.load(appId);
    }

    /** Shows the native ad across the bottom of the screen, 640x360 of the design size. */
    public static void showNative(String appId) {
        // The logged numbers repeat the arguments below (DESIGN_WIDTH is 640, DESIGN_HEIGHT is
        // 1136), so change both together.
        say("AdfurikunNativeActivityBridge.setFrameGravity(" + appId + ", 640, 1136, 640, 360, CENTER, BOTTOM)");
        // The gravities cross as ints by ordinal(), so the order the enum constants are declared
        // in decides their meaning. At 640 wide, the ad takes the design's full width.
        AdfurikunNativeActivityBridge.setFrameGravity(appId, DESIGN_WIDTH, DESIGN_HEIGHT, 640, 360,
                HorizontalGravity.CENTER.ordinal(), VerticalGravity.BOTTOM.ordinal());
        say("AdfurikunNativeActivityBridge.showAd(" + appId + ")");
        AdfurikunNativeActivityBridge.showAd(appId);
    }

    public static void hideNative(String appId) {
        say("AdfurikunNativeActivityBridge.disableAd(" + appId + ")");
        AdfurikunNativeActivityBridge.disableAd(appId);
    }

    private static void say(String call) {
        // The eight-character prefix lines up with the runner's "engine  ", "server  " and "host
        // " lines.
        System.out.println("game    " + call);
    }
}
