/*
 * Places native movie ads over an activity inside one shared FrameLayout and forwards their load
 * and playback events to native code. Each app id maps to one AdfurikunMovieNativeAd in a static
 * map. init creates the ad for an id, replacing any earlier one, attaches the layout to the
 * activity, and syncs the ad with the recorded pause or resume state. Every public static call
 * posts to the UI thread, looks up the ad by id and ignores unknown ids. The frame methods turn
 * caller coordinates into decor-view pixels and pass them to setFrame, which adds the ad view to
 * the layout and moves the layout with margins. showAd and disableAd toggle the layout's
 * visibility, and onDestroy tears everything down so that a later constructor can replay the last
 * init.
 */
package jp.tjkapp.adfurikun.movienative.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class AdfurikunNativeActivityBridge
{
    /**
     * Only the ordinals are used: LEFT 0, CENTER 1 and RIGHT 2 are the orientation codes in
     * setFrameGravity.
     */
    public enum HorizontalGravity
    {
        LEFT,
        CENTER,
        RIGHT
    }
    /**
     * TOP 0, CENTER 1 and BOTTOM 2 are the gravity codes; any code other than 1 or 2 leaves the
     * frame at the top.
     */
    public enum VerticalGravity
    {
        TOP,
        CENTER,
        BOTTOM
    }

    private static final String VERSION_NAME = "3.0.0";
    private static final String PLATFORM_TYPE = "cocos";

    private static int LIFECYCLE_START = 1;
    private static int LIFECYCLE_RESUME = 2;
    private static int LIFECYCLE_PAUSE = 3;
    private static int LIFECYCLE_STOP = 4;
    private static int LIFECYCLE_DESTROY = 5;
    /**
     * These five fields keep the arguments of the last init so that the constructor can replay it
     * after onDestroy.
     */
    private static String mAppId;
    private static int mPointX;
    private static int mPointY;
    private static int mWidth;
    private static int mHeight;
    private static int mActivityLifecycleState;
    private static Activity mActivity;

    /**
     * One container for all app ids; its margins set where the ads appear, and its visibility
     * covers every ad view inside it.
     */
    public static FrameLayout mFrameLayout;
    /**
     * Filled only by init with non-null ads, and emptied by onDestroy.
     */
    private static HashMap<String, AdfurikunMovieNativeAd> mNativeAdViewMap = new HashMap<String, AdfurikunMovieNativeAd>();

    public AdfurikunNativeActivityBridge(Activity activity)
    {
        mActivity = activity;

        // Replays only the most recent init; other ids that were initialized before the destroy
        // are not restored.
        if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
            AdfurikunNativeActivityBridge.initializeWithAppID(mAppId, mPointX, mPointY, mWidth, mHeight);
        }
    }

    /**
     * Creates the ad with size 0 x 0 at margin 0,0, so a frame method is needed afterwards to give
     * it a size and position.
     */
    public static void initializeWithAppID(final String adfurikunAppId)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                init(adfurikunAppId, 0, 0, 0, 0);
            }
        });
    }

    public static void initializeWithAppID(final String adfurikunAppId, final int pointX, final int pointY, final int w, final int h)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                init(adfurikunAppId, pointX, pointY, w, h);
            }
        });
    }

    public static void load(final String adfurikunAppId)
    {
        // The lookup runs on the UI thread, after an init posted before it; an id that was never
        // initialized is silently ignored.
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                final AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(adfurikunAppId);

                if (nativeAd == null) {
                    return;
                }

                nativeAd.load();
            }
        });
    }

    public static void showAd(final String adfurikunAppId)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                // The ad view joins the layout only in setFrame, so calling this before any frame
                // method shows an empty layout.
                final AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(adfurikunAppId);

                if (nativeAd == null) {
                    return;
                }

                setFrameLayoutVisible(true);
                nativeAd.play();
            }
        });
    }

    public static void disableAd(final String adfurikunAppId)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                final AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(adfurikunAppId);

                // Without an ad view there is nothing to detach, so the layout's visibility is
                // left as it is.
                if (nativeAd == null || nativeAd.getNativeAdView() == null) {
                    return;
                }

                if (mFrameLayout != null) {

                    View adView = nativeAd.getNativeAdView();
                    ViewGroup parent = (ViewGroup) adView.getParent();

                    if (parent != null) {
                        parent.removeView(adView);
                    }

                    // The view is released after it is detached from its parent, and the ad object
                    // itself stays in the map.
                    nativeAd.releaseNativeAdView();

                    // Hides the shared layout, which hides the ad views of every other id as well.
                    setFrameLayoutVisible(false);
                }
            }
        });
    }

    public static void setConvertFrame(final String adfurikunAppId,
                                            final float displayW, final float displayH,
                                            final float x, final float y, final float w, final float h)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                final AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(adfurikunAppId);

                if (nativeAd == null) {
                    return;
                }

                // The caller's y is measured up from the bottom, so it is flipped to be measured
                // down from the top: with displayH 640, y 640 gives screenY 0, the top edge.
                final float screenY = displayH - y;

                // Returns 0 x 0 if the decor view has not been laid out yet, and then every size
                // and position below comes out as 0.
                Point viewSize = getViewSize(mActivity);

                // Each value becomes a fraction of the caller's display and is then scaled to the
                // view. For example, display 960x640 and view 1920x1080 with x 480, y 320, w 480,
                // h 160 give width 960, height 270 and margins 960, 540.
                float px = (x / displayW);
                float py = (screenY / displayH);
                float sw = (w / displayW);
                float sh = (h / displayH);
                int width = (int) (viewSize.x * sw);
                int height = (int) (viewSize.y * sh);
                int pX = (int) (viewSize.x * px);
                int pY = (int) (viewSize.y * py);

                setFrame(adfurikunAppId, nativeAd, pX, pY, width, height);
            }
        });
    }

    public static void setFitWidthFrame(final String adfurikunAppId,
                                             final float displayH, final float h, final int gravity)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                final AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(adfurikunAppId);

                if (nativeAd == null) {
                    return;
                }

                Point viewSize = getViewSize(mActivity);

                // The width always fills the view and only the height is scaled. For example, view
                // height 1080 with h/displayH 0.25 gives height 270, with top 0, CENTER 405,
                // BOTTOM 810.
                float sh = (h / displayH);

                int width = viewSize.x;
                int height = (int) (viewSize.y * sh);

                int pX = 0;
                int pY = 0;

                if (gravity == VerticalGravity.CENTER.ordinal()) {

                    pY = (int) ((viewSize.y * 0.5) - (height * 0.5));
                } else if (gravity == VerticalGravity.BOTTOM.ordinal()) {

                    pY = viewSize.y - height;
                }

                setFrame(adfurikunAppId, nativeAd, pX, pY, width, height);
            }
        });
    }

    public static void setFrame(final String adfurikunAppId,
                                             final int x, final int y, final int w, final int h)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                final AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(adfurikunAppId);

                if (nativeAd == null) {
                    return;
                }

                setFrame(adfurikunAppId, nativeAd, x, y, w, h);
            }
        });
    }

    public static void setFrameGravity(final String adfurikunAppId,
                                            final float displayW, final float displayH,
                                            final float w, final float h, final int orientation, final int gravity)
    {
        runOnUiThread(mActivity, new Runnable()
        {
            @Override
            public void run()
            {
                final AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(adfurikunAppId);

                if (nativeAd == null) {
                    return;
                }

                Point viewSize = getViewSize(mActivity);

                // Size scales with the display ratio and position comes from the gravity codes.
                // For example, view width 1920 and width 480 give left 0, CENTER 720 and RIGHT
                // 1440.
                float sw = (w / displayW);
                float sh = (h / displayH);

                int width = (int) (viewSize.x * sw);
                int height = (int) (viewSize.y * sh);

                int pX = 0;
                int pY = 0;

                if (orientation == HorizontalGravity.CENTER.ordinal()) {
                    pX = (int) ((viewSize.x * 0.5) - (width * 0.5));
                } else if (orientation == HorizontalGravity.RIGHT.ordinal()) {
                    pX = viewSize.x - width;
                }

                if (gravity == VerticalGravity.CENTER.ordinal())
                {
                    pY = (int) ((viewSize.y * 0.5) - (height * 0.5));
                }
                else if (gravity == VerticalGravity.BOTTOM.ordinal())
                {
                    pY = viewSize.y - height;
                }

                setFrame(adfurikunAppId, nativeAd, pX, pY, width, height);
            }
        });
    }

    public void onDestroy()
    {
        // The loop only reads the key set; the map is cleared once, after every ad is removed and
        // its id unregistered.
        if (!mNativeAdViewMap.isEmpty()) {

            for (String key : mNativeAdViewMap.keySet()) {

                AdfurikunMovieNativeAd nativeAd = getAdfurikunNativeAdView(key);

                if (nativeAd != null) {
                    nativeAd.remove();
                }

                AdfurikunSdk.removeAppId(key);
            }

            mNativeAdViewMap.clear();
        }

        // The shared layout holds this activity's context; the next activity builds its own.
        mFrameLayout = null;

        // Recording destroy here is what makes the next constructor re-run init.
        mActivityLifecycleState = LIFECYCLE_DESTROY;
    }

    public void onPause()
    {
        if (!mNativeAdViewMap.isEmpty()) {

            for (AdfurikunMovieNativeAd nativeAd : mNativeAdViewMap.values()) {

                if (nativeAd != null) {
                    nativeAd.pause();
                }
            }
        }

        // The state is recorded so that an init running later can pause its new ad to match.
        mActivityLifecycleState = LIFECYCLE_PAUSE;
    }

    public void onResume()
    {
        // The state is set before the loop, so an init posted during this call resumes its ad.
        mActivityLifecycleState = LIFECYCLE_RESUME;

        if (!mNativeAdViewMap.isEmpty()) {

            for (AdfurikunMovieNativeAd nativeAd : mNativeAdViewMap.values()) {

                if (nativeAd != null) {
                    nativeAd.resume();
                }
            }
        }
    }

    /**
     * Maps SDK load results to the native callbacks, and turns error objects into their error-type
     * ordinals.
     */
    private static class AdfurikunNativeAdLoadDelegate implements AdfurikunNativeAdLoadListener {

        @Override
        public void onNativeAdLoadError(AdfurikunMovieError error, String adfurikunAppId) {

            AdfurikunNativeActivityBridge.onNativeMovieAdViewLoadError(adfurikunAppId, error.errorType.ordinal());
        }

        @Override
        public void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String adfurikunAppId) {

            AdfurikunMovieNativeAd nativeAd = AdfurikunNativeActivityBridge.getAdfurikunNativeAdView(adfurikunAppId);

            // A load that finishes after its id has left the map, for example after onDestroy, is
            // reported as a load error with the OTHER_ERROR ordinal.
            if (nativeAd != null) { AdfurikunNativeActivityBridge.onNativeMovieAdViewLoadFinish(adfurikunAppId); }
            else { AdfurikunNativeActivityBridge.onNativeMovieAdViewLoadError(adfurikunAppId, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal()); }
        }
    }

    /**
     * Forwards playback events to native code; clicks are not forwarded.
     */
    private static class AdfurikunNativeAdVideoDelegate implements AdfurikunNativeAdVideoListener {

        @Override
        public void onNativeAdViewClicked(String adfurikunAppId) {
            // do nothing.
        }

        @Override
        public void onNativeAdViewPlayFail(String adfurikunAppId, AdfurikunMovieError error) {
            AdfurikunNativeActivityBridge.onNativeMovieAdViewPlayFail(adfurikunAppId, error.errorType.ordinal());
        }

        @Override
        public void onNativeAdViewPlayFinish(String adfurikunAppId, Boolean isSkip) {
            AdfurikunNativeActivityBridge.onNativeMovieAdViewPlayFinish(adfurikunAppId, isSkip);
        }

        @Override
        public void onNativeAdViewPlayStart(String adfurikunAppId) {
            AdfurikunNativeActivityBridge.onNativeMovieAdViewPlayStart(adfurikunAppId);
        }
    }

    /**
     * ----------------------------------------------------------------------------------------
     * AdfurikunNativeAdLoadListener
     * ----------------------------------------------------------------------------------------
     */
    public static native void onNativeMovieAdViewLoadError(String adfurikunAppId, int code);
    /**
     * Implemented in native code; the delegates call these from SDK callbacks.
     */
    public static native void onNativeMovieAdViewLoadFinish(String adfurikunAppId);

    /**
     * ----------------------------------------------------------------------------------------
     * AdfurikunNativeAdVideoListener
     * ----------------------------------------------------------------------------------------
     */
    public static native void onNativeMovieAdViewPlayFail(String adfurikunAppId, int code);
    public static native void onNativeMovieAdViewPlayFinish(String adfurikunAppId, boolean isSkip);
    public static native void onNativeMovieAdViewPlayStart(String adfurikunAppId);

    /**
     * ----------------------------------------------------------------------------------------
     * Other
     * ----------------------------------------------------------------------------------------
     */

    private static AdfurikunMovieNativeAd getAdfurikunNativeAdView(String adfurikunAppId)
    {
        // Returns null for an unknown id, and every caller above returns early on null.
        AdfurikunMovieNativeAd nativeAd = null;

        if (mNativeAdViewMap.containsKey(adfurikunAppId)) {
            nativeAd = mNativeAdViewMap.get(adfurikunAppId);
        }

        return nativeAd;
    }

    private static Point getViewSize(Activity activity)
    {
        Point viewSize = new Point(0, 0);
        // Measures the decor view, so the results are in the pixels of the whole window rather
        // than of the content area.
        View view = activity.getWindow().getDecorView();

        viewSize.set(view.getWidth(), view.getHeight());

        return viewSize;
    }

    private static void init(final String adfurikunAppId, final int pointX, final int pointY, final int w, final int h)
    {
        AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);

        // Removing the old ad first keeps one ad per id when the same id is initialized again.
        if (mNativeAdViewMap.containsKey(adfurikunAppId)) {
            AdfurikunMovieNativeAd nativeAd = mNativeAdViewMap.get(adfurikunAppId);

            if (nativeAd != null) {

                nativeAd.remove();

                mNativeAdViewMap.remove(adfurikunAppId);
            }
        }

        AdfurikunMovieNativeAd nativeAd = new AdfurikunMovieNativeAd(mActivity, adfurikunAppId, w, h);
        nativeAd.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadDelegate());
        nativeAd.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoDelegate());
        mNativeAdViewMap.put(adfurikunAppId, nativeAd);

        // The layout is created once and reused across ids until onDestroy sets it to null.
        if (mFrameLayout == null) {
            mFrameLayout = new FrameLayout(mActivity);
        }

        View nativeAdView = nativeAd.getNativeAdView();

        if (nativeAdView != null) {

            // Detaching the view lets setFrame add it to the layout later, since a view can have
            // only one parent.
            ViewGroup parent = (ViewGroup) nativeAdView.getParent();

            if (parent != null) {
                parent.removeView(nativeAdView);
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = pointX;
        params.topMargin = pointY;

        // Removing the layout before addContentView avoids adding a view that already has a
        // parent, so each init re-adds it with the margins of the latest init.
        ViewGroup parent = (ViewGroup) mFrameLayout.getParent();

        if (parent != null) {
            parent.removeView(mFrameLayout);
        }

        mActivity.addContentView(mFrameLayout, params);

        // Kept hidden until showAd, so setting a frame does not display anything by itself.
        setFrameLayoutVisible(false);

        // States 0, START and STOP leave the new ad as the SDK created it.
        if (mActivityLifecycleState == LIFECYCLE_RESUME) {
            nativeAd.resume();
        } else if (mActivityLifecycleState == LIFECYCLE_PAUSE) {
            nativeAd.pause();
        }

        mAppId = adfurikunAppId;
        mPointX = pointX;
        mPointY = pointY;
        mWidth = w;
        mHeight = h;
    }

    private static void setFrame(final String adfurikunAppId, AdfurikunMovieNativeAd nativeAd,
                                      final int x, final int y, final int w, final int h)
    {
        if (mFrameLayout != null) {

            // The ad is resized on every frame change, and the view is added to the layout only if
            // it has no parent yet.
            nativeAd.changeAdSize(w, h);

            View nativeAdView = nativeAd.getNativeAdView();

            if (nativeAdView != null) {

                if (nativeAdView.getParent() == null) {
                    mFrameLayout.addView(nativeAdView);
                }
            }

            // This cast relies on the FrameLayout.LayoutParams that init passed to addContentView;
            // setLayoutParams then applies the new margins.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

            mFrameLayout.setLayoutParams(layoutParams);
        }
    }

    private static void setFrameLayoutVisible(boolean isVisible)
    {
        if (mFrameLayout == null) {
            return;
        }

        if (isVisible) {
            mFrameLayout.setVisibility(View.VISIBLE);
            // Brings the layout in front of the other content views so that the ad is not covered.
            mFrameLayout.bringToFront();
        } else {
            mFrameLayout.setVisibility(View.INVISIBLE);
        }
    }

    private static void runOnUiThread(Activity activity, Runnable runnable)
    {
        // When no activity is set yet the work is dropped, so these calls must follow construction
        // of a bridge.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
