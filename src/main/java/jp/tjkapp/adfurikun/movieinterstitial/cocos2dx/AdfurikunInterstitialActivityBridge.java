/*
 * Connects the interstitial movie ad SDK to native code for one activity, keeping all of its state
 * in static fields. Constructing the bridge records the activity, and if the previous bridge was
 * destroyed it re-initializes with the app id from the last initialization. The static initialize,
 * load and play methods post their SDK calls to the activity's UI thread. The lifecycle methods
 * record the current state and stop or start loading. Events come back through
 * MovieEventDispatcher into the native methods declared here.
 */
package jp.tjkapp.adfurikun.movieinterstitial.cocos2dx;

import android.app.Activity;

import jp.tjkapp.adfurikun.MovieEventDispatcher;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class AdfurikunInterstitialActivityBridge {

    private static final String VERSION_NAME = "3.0.0";
    private static final String PLATFORM_TYPE = "cocos";

    /**
     * Set only when an initialize runnable runs. The lifecycle methods use it, so it stays null
     * before the first initialization.
     */
    private static String mAppId;
    /**
     * Lifecycle codes begin at 1, so the default 0 in mActivityLifecycleState means no lifecycle
     * callback has arrived yet.
     */
    private static int LIFECYCLE_START = 1;
    private static int LIFECYCLE_RESUME = 2;
    private static int LIFECYCLE_PAUSE = 3;
    private static int LIFECYCLE_STOP = 4;
    private static int LIFECYCLE_DESTROY = 5;
    private static int mActivityLifecycleState;
    /**
     * Static and replaced by each new bridge; static calls made before any bridge exists do
     * nothing because runOnUiThread drops the work.
     */
    private static Activity mActivity;

    public AdfurikunInterstitialActivityBridge(Activity activity) {

        mActivity = activity;

        // Only a destroyed state triggers re-initialization, which restores the SDK registration
        // that onDestroy removed, using the last app id.
        if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
            AdfurikunInterstitialActivityBridge.initializeWithAppID(mAppId);
        }
    }

    public static void initializeWithAppID(final String adfurikunAppId) {

        // Initialization is asynchronous, so SDK state and mAppId change only after this runnable
        // runs on the UI thread.
        runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
            AdfurikunSdk.init(mActivity);
            AdfurikunSdk.addAppId(adfurikunAppId, AdfurikunMovieType.AdType.INTERSTITIAL);
            AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);
            AdfurikunSdk.setAdfurikunMovieListener(MovieEventDispatcher.getInstance());

            // Loading starts here only if the activity is already resumed; otherwise the next
            // onResume starts it.
            if (mActivityLifecycleState == LIFECYCLE_RESUME) {
                AdfurikunSdk.startLoading(adfurikunAppId);
            }

            mAppId = adfurikunAppId;
            }
        });
    }

    public static boolean isPrepared(final String adfurikunAppId) {
        // Unlike the other calls this queries the SDK directly on the calling thread.
        return AdfurikunSdk.isPrepared(adfurikunAppId);
    }

    public static void load(final String adfurikunAppId) {

        runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
            AdfurikunSdk.load(adfurikunAppId);
            }
        });

    }

    public static void play(final String adfurikunAppId) {

        runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
            AdfurikunSdk.play(adfurikunAppId);
            }
        });
    }

    public void onDestroy() {
        mActivityLifecycleState = LIFECYCLE_DESTROY;
        // Undoes the registration made in initializeWithAppID and drops the SDK listener, and also
        // marks the state so that the next bridge re-initializes.
        AdfurikunSdk.removeAppId(mAppId);
        AdfurikunSdk.releaseAdfurikunMovieListener();
    }

    public void onPause() {
        mActivityLifecycleState = LIFECYCLE_PAUSE;
        // Uses the id from the last completed initialization, which is null if none has run yet.
        AdfurikunSdk.stopLoading(mAppId);
    }

    public void onResume() {
        mActivityLifecycleState = LIFECYCLE_RESUME;
        AdfurikunSdk.startLoading(mAppId);
    }

    public void onStart() {
        mActivityLifecycleState = LIFECYCLE_START;
    }

    public void onStop() {
        mActivityLifecycleState = LIFECYCLE_STOP;
    }

    /**
     * ----------------------------------------------------------------------------------------
     * AdfurikunMovieListener
     * ----------------------------------------------------------------------------------------
     */
    public static native void onAdClose(String adfurikunAppId);
    /**
     * Implemented in native code and called from MovieEventDispatcher, one per SDK event, with the
     * app id and, for prepare failures, the error-type ordinal.
     */
    public static native void onFailedPlaying(String adfurikunAppId);
    public static native void onFinishedPlaying(String adfurikunAppId);
    public static native void onPrepareFailure(String adfurikunAppId, int code);
    public static native void onPrepareSuccess(String adfurikunAppId);
    public static native void onStartPlaying(String adfurikunAppId, String adnetworkKey);

    /**
     * ----------------------------------------------------------------------------------------
     * Other
     * ----------------------------------------------------------------------------------------
     */

    private static void runOnUiThread(Activity activity, Runnable runnable) {
        // With no activity the runnable is discarded, not queued for later.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
