/*
 * Wraps one placement's native movie ad for an Activity. Construction initialises the SDK, builds
 * a size holder shared by a loader and a player view, and registers for lifecycle callbacks. Load
 * results reach an internal listener that keeps the latest ad info until play() hands it to the
 * player view and clears it. overlayOnActivity shows the player view in a tagged FrameLayout
 * inside one tagged RelativeLayout over the Activity content, and move, changeAdSize, setGravity
 * and fitWidth find that container by tag. Most work is deferred through HandlerUtils.post or
 * runOnUiThread, and remove() tears everything down and unregisters.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ad.util.AppUtils;
import com.ad.util.HandlerUtils;

import java.util.Map;

public class AdfurikunMovieNativeAd extends AdfurikunLifeCycleObserver {

    private static String logTag = "AdfurikunMovieNativeAd";

    /**
     * Caller-supplied label returned by getTag; the shorter constructors pass "0".
     */
    private String adTag = "0";

    private AdfurikunMovieNativeAdBase adBase;

    private AdfurikunNativeAdLoadListener internalLoadListener;
    private AdfurikunNativeAdLoadListener loadListener;
    private AdfurikunNativeAdVideoListener videoListener;

    private AdfurikunViewHolder viewHolder;

    private AdfurikunNativeAdMoviePlayerView moviePlayerView;

    private FrameLayout adContainer = null;

    /**
     * Ad info from the latest successful load that play() has not yet consumed; isPrepared reports
     * whether it is non-null.
     */
    private AdfurikunMovieNativeAdInfo pendingAdInfo;

    private String adId;

    /**
     * Defaults to a 320 by 180 ad with tag "0".
     */
    public AdfurikunMovieNativeAd(Activity activity, String placementId) {
        this(activity, placementId, 320, 180);
    }

    public AdfurikunMovieNativeAd(Activity activity, String placementId, int width, int height) {
        this(activity, placementId, width, height, "0");
    }

    public AdfurikunMovieNativeAd(Activity activity, String placementId, int width, int height, String tag) {

        // With a null activity nothing is created or registered, and later methods rely on their
        // null checks of activity, adBase, viewHolder and the player view.
        if (activity == null) {
            Log.e(logTag, "activity is null can not init!");
            return;
        }

        AdfurikunSdk.init(activity);

        adTag = tag;

        adId = placementId;

        this.name = "AdfurikunMovieNativeAd";
        this.activity = activity;

        // The same holder object goes to both the loader and the player view, and resizes write to
        // it.
        viewHolder = Util.createViewHolder(activity, width, height);

        adBase = new AdfurikunMovieNativeAdBase(placementId, viewHolder);

        moviePlayerView = new AdfurikunNativeAdMoviePlayerView(activity, adId, viewHolder);

        // Registered last, once adBase and the player view that onPause and onResume use exist;
        // remove() unregisters it.
        AdfurikunSdk.getInstance().addLifeCycleObserver(this);
    }

    @Override
    public void onPause() {
        // The targets are null-checked inside the runnable because remove() may have cleared them
        // before it runs.
        HandlerUtils.post(activity, new Runnable() {
            @Override
            public void run() {
                if (null != adBase) {
                    adBase.pause();
                }

                if (hasPlayerView()) {
                    moviePlayerView.pause();
                }
            }
        });
    }

    @Override
    public void onResume() {
        HandlerUtils.post(activity, new Runnable() {
            @Override
            public void run() {
                if (null != adBase) {
                    adBase.resume();
                }

                if (hasPlayerView()) {
                    moviePlayerView.resume();
                }
            }
        });
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    /**
     * Gives the start coordinate placing content inside standard: with standard 1080 and content
     * 300, align 0 gives 0, 1 gives 390 and 2 gives 780, and any other align value also gives 0.
     * Content larger than standard yields a negative offset.
     */
    private float getAlignmentOffset(int align, float standard, float content) {
        float ret = 0;

        switch (align) {
            case 0:           // TOP or LEFT
                ret = 0;
                break;
            case 1:           // CENTER
                ret = (standard - content) / 2;
                break;
            case 2:           // BOTTOM or RIGHT
                ret = standard - content;
                break;
        }

        return ret;
    }

    /**
     * Created once and reused. It is the only place pendingAdInfo is set, so loads become playable
     * only after setAdfurikunNativeAdLoadListener has installed it.
     */
    private AdfurikunNativeAdLoadListener getInternalLoadListener() {
        if (null == internalLoadListener) {
            internalLoadListener = new AdfurikunNativeAdLoadListener() {
                @Override
                public void onNativeAdLoadError(AdfurikunMovieError error, String adfurikunAppId) {
                    if (loadListener != null) {
                        loadListener.onNativeAdLoadError(error, adfurikunAppId);
                    }
                }

                @Override
                public void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String adfurikunAppId) {
                    // A finish with null info is only logged, so the caller's listener gets no
                    // callback for it and isPrepared stays unchanged.
                    if (adInfo != null) {
                        // Stored before forwarding, so the caller can call isPrepared() or play()
                        // from inside the callback.
                        pendingAdInfo = adInfo;
                        if (loadListener != null) {
                            loadListener.onNativeAdLoadFinish(adInfo, adfurikunAppId);
                        }
                    } else {
                        Log.d("adfurikun", "onNativeAdLoadFinish adInfo is null");
                    }
                }
            };
        }

        return internalLoadListener;
    }

    /**
     * Finds the root by tag in the decor view and adds it once, full size, over the content;
     * static and synchronized so all instances in an Activity share one root.
     */
    private static synchronized RelativeLayout getRootLayout(Activity activity) {
        String layoutTag = "AdfurikunMoiveNativeViewRoot";

        RelativeLayout rootLayout = (RelativeLayout) activity.getWindow().getDecorView().findViewWithTag(layoutTag);

        if (rootLayout == null) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            rootLayout = new RelativeLayout(activity);
            rootLayout.setTag(layoutTag);
            activity.addContentView(rootLayout, param);
        }

        return rootLayout;
    }

    /**
     * The video listener is attached after prepare() because prepare() replaces the worker that
     * receives it. The info is cleared either way, so each loaded ad is prepared at most once.
     */
    private void preparePendingAd() {
        if (pendingAdInfo != null) {
            moviePlayerView.prepare(pendingAdInfo);
            if (videoListener != null) {
                moviePlayerView.setAdfurikunNativeAdVideoListener(videoListener);
            }
        }
        pendingAdInfo = null;
    }

    private Point getScreenSize(Activity activity) {
        int[] size = AppUtils.getDisplaySize(activity);
        return new Point(size[0], size[1]);
    }

    private boolean hasPlayerView() {
        return moviePlayerView != null;
    }

    /**
     * Every container lookup matches this tag, which is built from the placement id.
     */
    private String getViewTag() {
        return "AdfurikunMoiveNativeView_" + adId;
    }

    /**
     * Does nothing when either the listener or the worker is null.
     */
    protected void applyVideoListener(NativeAdWorker worker) {
        if (videoListener != null && worker != null) {
            worker.setVideoListener(videoListener);
        }
    }

    //
    // public
    //
    public synchronized void changeAdSize(final int width, final int height) {
        // Keeps the holder, the container's RelativeLayout params (set by overlayOnActivity) and
        // the player view at the same size.
        HandlerUtils.post(activity, new Runnable() {
            @Override
            public void run() {
                if (viewHolder != null) {
                    viewHolder.setWidth(width);
                    viewHolder.setHeight(height);
                }

                if (adContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                    params.width = width;
                    params.height = height;

                    adContainer.setLayoutParams(params);
                }

                if (hasPlayerView()) {
                    moviePlayerView.changeAdSize(width, height);
                }
            }
        });
    }

    /**
     * Uses the display height as the reference for the vertical offset.
     */
    public synchronized void fitWidth(int horizontalAlignment) {
        if (activity == null) {
            return;
        }
        fitWidth(horizontalAlignment, this.getScreenSize(activity).y);
    }

    public synchronized void fitWidth(final int horizontalAlignment, final float screenHeight) {

        if (activity == null) {
            return;
        }

        // Fills the display width at the container's current aspect ratio and sets only y: a
        // 320x180 container on a 1080-wide display gives ratio 0.5625 and height 607, and with
        // alignment 2 and screenHeight 1920, y is 1313 while x is 0. Before overlayOnActivity
        // there is no container and nothing happens.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout rootLayout = getRootLayout(activity);

                FrameLayout fl = (FrameLayout) rootLayout.findViewWithTag(getViewTag());
                if (null != fl) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fl.getLayoutParams();

                    double sizeRatio = ((double) param.height / param.width);
                    Point screenSize = getScreenSize(activity);

                    int newHeight = (int) (screenSize.x * sizeRatio);
                    int y = (int) getAlignmentOffset(horizontalAlignment, screenHeight, newHeight);

                    // Both calls post their own work, so the new size and position apply after
                    // this runnable ends.
                    changeAdSize(screenSize.x, newHeight);
                    move(0, y);
                }
            }
        });
    }

    public synchronized View getNativeAdView() {
        return moviePlayerView;
    }

    public String getTag() {
        return adTag;
    }

    /**
     * True only between a recorded load and the next play() or remove().
     */
    public synchronized boolean isPrepared() {
        return (pendingAdInfo != null);
    }

    /**
     * Results come back through the internal listener only when setAdfurikunNativeAdLoadListener
     * installed it before this call.
     */
    public synchronized void load() {
        HandlerUtils.post(activity, new Runnable() {
            @Override
            public void run() {
                if (null != adBase) {
                    adBase.load();
                }
            }
        });
    }

    /**
     * Sets the container's margins inside the shared root; without a container nothing changes.
     */
    public synchronized void move(final int x, final int y) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout rootLayout = getRootLayout(activity);

                FrameLayout fl = (FrameLayout) rootLayout.findViewWithTag(getViewTag());

                if (null != fl) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fl.getLayoutParams();
                    param.leftMargin = x;
                    param.topMargin = y;

                    fl.setLayoutParams(param);
                }
            }
        });
    }

    /**
     * Goes through the lifecycle path, so it pauses the loader as well as the player view.
     */
    public synchronized void pause() {
        onPause();
    }

    /**
     * Unlike pause(), runs at once on the calling thread and reaches only the player view.
     */
    public synchronized void pauseByOperation() {
        if (hasPlayerView()) {
            moviePlayerView.pauseByOperation();
        }
    }

    public synchronized void play() {
        play(null);
    }

    /**
     * Prepares any pending load first; with nothing pending the current content is played again.
     * After remove() the player view is null and nothing happens. playParams may be null.
     */
    public synchronized void play(final Map<String, String> playParams) {
        HandlerUtils.post(activity, new Runnable() {
            @Override
            public void run() {
                if (hasPlayerView()) {
                    preparePendingAd();
                    moviePlayerView.play(playParams);
                }
            }
        });
    }

    /**
     * Frees the ad content but keeps the view object, container and loader, so a later load and
     * play can reuse them.
     */
    public synchronized void releaseNativeAdView() {
        if (hasPlayerView()) {
            moviePlayerView.destroy();
        }
    }

    /**
     * Tears down the player view, the container, the loader and the lifecycle registration, then
     * drops every reference, so later calls find nothing to act on.
     */
    public synchronized void remove() {
        HandlerUtils.post(activity, new Runnable() {
            @Override
            public void run() {
                if (hasPlayerView()) {
                    moviePlayerView.destroy();
                    moviePlayerView = null;
                }

                if (null != adContainer) {
                    if (null != adContainer.getParent()) {
                        ((ViewGroup) adContainer.getParent()).removeView(adContainer);
                        adContainer = null;
                    }
                }

                if (adBase != null) {
                    adBase.destroy();
                }

                AdfurikunSdk.getInstance().removeLifeCycleObserver(AdfurikunMovieNativeAd.this);

                loadListener = null;
                internalLoadListener = null;
                videoListener = null;
                pendingAdInfo = null;

                viewHolder = null;
                adBase = null;
            }
        });
    }

    public synchronized void resume() {
        onResume();
    }

    /**
     * Installs the internal listener on the loader, which records the loaded info and forwards to
     * listener; call it before load() so the result is recorded.
     */
    public void setAdfurikunNativeAdLoadListener(AdfurikunNativeAdLoadListener listener) {
        loadListener = listener;
        if (adBase != null) {
            adBase.setLoadListener(getInternalLoadListener());
        }
    }

    /**
     * Reaches a worker only at the next play() that prepares a pending ad, not one already
     * playing.
     */
    public void setAdfurikunNativeAdVideoListener(AdfurikunNativeAdVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Uses the display size as the reference area.
     */
    public synchronized void setGravity(final int horizontalGravity, final int verticalGravity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Point screenSize = getScreenSize(activity);

                setGravity(horizontalGravity, verticalGravity, screenSize.x, screenSize.y);
            }
        });
    }

    /**
     * Keeps the container's size up to truncation, since screenWidth times param.width over
     * screenWidth returns param.width, and only changes its position. With width 320 and height
     * 180 kept on a 1080x1920 display, gravities 1 and 2 give x 380 and y 1740.
     */
    public synchronized void setGravity(final int horizontalGravity, final int verticalGravity,
                                        final float screenWidth, final float screenHeight) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout rootLayout = getRootLayout(activity);

                FrameLayout fl = (FrameLayout) rootLayout.findViewWithTag(getViewTag());
                if (null != fl) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fl.getLayoutParams();

                    double scaleX = ((double) param.width / screenWidth);
                    double scaleY = ((double) param.height / screenHeight);

                    int newWidth = (int) (screenWidth * scaleX);
                    int newHeight = (int) (screenHeight * scaleY);
                    int x = (int) getAlignmentOffset(horizontalGravity, screenWidth, newWidth);
                    int y = (int) getAlignmentOffset(verticalGravity, screenHeight, newHeight);

                    changeAdSize(newWidth, newHeight);
                    move(x, y);
                }
            }
        });
    }

    /**
     * Applies the next time the player view recomputes its layout params, for example on resize or
     * prepare.
     */
    public void setIsAutoCenterAlign(boolean isAutoCenterAlign) {
        if (hasPlayerView()) {
            moviePlayerView.autoCenterAlign = isAutoCenterAlign;
        }
    }


    public synchronized void overlayOnActivity() {
        overlayOnActivity(0, 0);
    }

    /**
     * The size is read from the holder at call time. The container is built once around the player
     * view and added to the root only when no view with its tag is there, so repeated calls only
     * reposition and resize it. Does nothing once remove() has cleared the holder or the player
     * view.
     */
    public synchronized void overlayOnActivity(final int x, final int y) {

        if(this.activity == null || this.viewHolder == null){
            return;
        }

        final int nativeWidth = this.viewHolder.getWidth();
        final int nativeHeight = this.viewHolder.getHeight();

        this.activity.runOnUiThread(new Runnable() {
            public void run() {

                View adView = getNativeAdView();
                if(adView == null){
                    return;
                }

                if (adContainer == null) {
                    // create adContainer
                    adContainer = new FrameLayout(activity);
                    // With a FrameLayout parent, the player view's next layout update uses
                    // FrameLayout params with centring.
                    adContainer.addView(adView);
                    adContainer.setTag(getViewTag());
                }

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.leftMargin = x;
                param.topMargin = y;
                param.width = nativeWidth;
                param.height = nativeHeight;

                adContainer.setLayoutParams(param);

                RelativeLayout rootLayout = getRootLayout(activity);

                if (rootLayout.findViewWithTag(getViewTag()) == null) {
                    rootLayout.addView(adContainer);
                }
            }
        });
    }
}
