/*
 * Hosts one native ad's playback in a FrameLayout sized by a shared holder. prepare() resets the
 * view, takes the worker from the ad info and picks a path: movie or end-card data builds an
 * AdView whose listener reports start, finish, clicks and failures to the ad info; otherwise the
 * worker prepares its own view, which play() attaches. Play, pause, resume, show, hide, replay and
 * resize act on the AdView when present and otherwise on the worker's view. destroy() clears the
 * playback state so prepare() can run again.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ad.view.AdListener;
import com.ad.view.AdOptions;
import com.ad.view.AdView;

import java.util.Map;

class AdfurikunNativeAdMoviePlayerView extends FrameLayout {

    private Context context;

    private String placementId;

    /**
     * Read only by updateLayoutParams, so a change shows at the next layout update.
     */
    protected boolean autoCenterAlign = true;

    private AdfurikunViewHolder viewHolder;
    private AdfurikunMovieNativeAdInfo adInfo;

    /**
     * Built lazily by getPlayerListener and dropped by destroy().
     */
    private AdListener playerListener;

    private AdView adView;
    private NativeAdWorker worker;

    /**
     * Set by skip or replay and cleared only by destroy(); while set, start and finish are not
     * reported to the ad info.
     */
    private boolean userSkipped = false;

    public AdfurikunNativeAdMoviePlayerView(Context context, String placementId, AdfurikunViewHolder viewHolder) {
        super(context);
        this.context = context;
        this.placementId = placementId;
        this.viewHolder = viewHolder;

       initView();
    }

    private void initView() {
        updateLayoutParams();
        setBackgroundColor(Color.WHITE);
    }

    private void setPlayParams(Map<String, String> playParams) {
        if (worker != null) {
            worker.setParams(playParams);
        }
    }

    /**
     * Needs adInfo from prepare(). Without movie data only the end card is configured and close is
     * disabled, and the view takes the holder's current size.
     */
    private void createAdView() {
        AdOptions options = new AdOptions();
        options.setAdView(AdOptions.AdType.NATIVE_AD);

        if (adInfo.hasMovieData()) {
            options.setVideoUrl(adInfo.getMovieData());
        } else {
            options.setCloseDisabled(true);
        }

        if (adInfo.hasEndCardData()) {
            options.setEndCardUrl(adInfo.getEndCardData());
        }

        options.setWidth(viewHolder.getWidth());
        options.setHeight(viewHolder.getHeight());

        adView = new AdView(context, options);
        adView.setAdViewListener(getPlayerListener());

        addView(adView);
    }
    
    private AdListener getPlayerListener() {
        if (null == playerListener) {
            playerListener = new AdListener() {
                @Override
                public void onPrepared() {
                    // do nothing
                }

                @Override
                public void onStart() {
                    // Notify the start unless the user skipped or replayed the movie
                    if (!userSkipped && adInfo != null) {
                        adInfo.notifyPlayStart();
                    }
                }

                @Override
                public void onFinish(boolean allowed) {
                    // Notify the finish unless the user skipped or replayed the movie
                    if (!userSkipped && adInfo != null) {
                        adInfo.notifyPlayFinish(allowed);
                    }
                }

                @Override
                public void onSkip() {
                    userSkipped = true;
                }

                @Override
                public void onReplay() {
                    userSkipped = true;
                }

                @Override
                public void onClose(boolean fully) {
                    // do nothing
                }

                @Override
                public void onPause() {
                    // do nothing
                }

                @Override
                public void onResume() {
                    // do nothing
                }

                @Override
                public void onChangedPlayTime(int sec, int maxSec) {
                    // do nothing
                }

                @Override
                public void onClicked(AdView.EventType eventType) {
                    // Only clicks on the end card or the movie display count
                    if (AdView.EventType.END_CARD == eventType || AdView.EventType.MOVIE_DISPLAY == eventType) {
                        adInfo.notifyClick();
                    }
                }

                @Override
                public void onFailure(AdView.FailureType failure, String msg) {
                    // Network failures map to NO_NETWORK; every other failure type becomes
                    // PLAYER_ITEM_PLAY_FAILURE.
                    AdfurikunMovieError error = (AdView.FailureType.NETWORK_ERROR == failure) ?
                            new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_NETWORK) :
                            new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE);

                    notifyFailure(error);
                }

                @Override
                public void onSoundChange(boolean soundOn) {
                    // do nothing
                }
            };
        }

        return playerListener;
    }

    private boolean hasAdView() {
        return adView != null;
    }

    /**
     * The worker path counts only once the worker has produced a view.
     */
    private boolean hasWorkerView() {
        return (worker != null && worker.getAdView() != null);
    }

    /**
     * Builds the LayoutParams subclass that matches the parent type, since FrameLayout,
     * RelativeLayout and LinearLayout each read their own, and adds centring when autoCenterAlign
     * is set. With no parent or another parent type, plain size params are used; a null holder
     * skips the update.
     */
    private void updateLayoutParams() {
        if (viewHolder != null) {
            if (getParent() != null) {
                ViewGroup parent = (ViewGroup) getParent();

                if (parent instanceof FrameLayout) {
                    FrameLayout.LayoutParams param = new LayoutParams(viewHolder.getWidth(), viewHolder.getHeight());
                    if (autoCenterAlign) {
                        param.gravity = Gravity.CENTER;
                    }
                    setLayoutParams(param);
                    return;
                } else if (parent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(viewHolder.getWidth(), viewHolder.getHeight());
                    if (autoCenterAlign) {
                        param.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    setLayoutParams(param);
                    return;
                } else if (parent instanceof LinearLayout) {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(viewHolder.getWidth(), viewHolder.getHeight());
                    if (autoCenterAlign) {
                        param.gravity = Gravity.CENTER;
                    }
                    setLayoutParams(param);
                    return;
                }
            }

            setLayoutParams(new ViewGroup.LayoutParams(viewHolder.getWidth(), viewHolder.getHeight()));
        }
    }

    private void releaseAdView() {
        if (hasAdView()) {
            adView.destroy();
            adView = null;
        }
    }

    protected void notifyFailure(AdfurikunMovieError error) {
        if (adInfo != null) {
            adInfo.notifyPlayFail(error);
        }
    }

    /**
     * Zero or negative sizes are ignored. The worker gets the new size even on the AdView path,
     * and the visible content is resized on whichever path is active.
     */
    public void changeAdSize(int width, int height) {
        if (width > 0 && height > 0) {
            viewHolder.setWidth(width);
            viewHolder.setHeight(height);
            updateLayoutParams();

            if (worker != null) {
                worker.setViewSize(width, height);
            }

            if (hasAdView()) {
                adView.resizeIfLaidOut(width, height);
            } else if (hasWorkerView()) {
                worker.resizeAdView(width, height);
            }
        }
    }

    /**
     * Also drops the listener and resets userSkipped, so the next createAdView starts with a fresh
     * listener and no skip state.
     */
    public void destroy() {
        releaseAdView();

        removeAllViews();

        if (worker != null) {
            worker.destroy();
            worker = null;
        }

        adInfo = null;
        playerListener = null;
        userSkipped = false;
    }

    /**
     * On the AdView path playback is paused; on the worker path the worker view is only made
     * invisible, not paused.
     */
    public void hide() {
        if (hasAdView()) {
            adView.tryPausePlayback();
        } else if (hasWorkerView()) {
            worker.getAdView().setVisibility(View.INVISIBLE);
        }

        setVisibility(View.INVISIBLE);
    }

    public void pause() {
        if (hasAdView()) {
            adView.tryPausePlayback();
        } else if (hasWorkerView()) {
            worker.pausePlayback();
        }
    }

    /**
     * Only the AdView path has a pause by operation; the worker path ignores it.
     */
    public void pauseByOperation() {
        if (hasAdView()) {
            adView.pausePlayback();
        }
    }

    /**
     * The worker view is attached on the first play only; the parent check stops it being added
     * twice, which Android rejects.
     */
    public void play(Map<String, String> playParams) {
        setPlayParams(playParams);

        if (hasAdView()) {
            adView.refreshState();
        } else if (hasWorkerView()) {
            View workerView = worker.getAdView();

            if (workerView.getParent() == null) {
                addView(workerView);
            }

            worker.play();
        }
    }

    /**
     * destroy() runs first, so the previous ad's content, worker and skip state are gone before
     * the new worker is taken.
     */
    public void prepare(AdfurikunMovieNativeAdInfo adInfo) {
        destroy();
        updateLayoutParams();

        this.adInfo = adInfo;

        worker = this.adInfo.getWorker();

        // Black background unless the worker's network key starts with "8"
        if (!worker.adnetworkKey.startsWith("8")) {
            setBackgroundColor(Color.BLACK);
        } else {
            setBackgroundColor(Color.WHITE);
        }

        // Either kind of data selects the AdView path; otherwise the worker builds its view at the
        // holder's size, and play() attaches it later.
        if (this.adInfo.hasMovieData() || this.adInfo.hasEndCardData()) {
            createAdView();
        } else {
            if (worker != null) {
                worker.prepareAdView(viewHolder.getWidth(), viewHolder.getHeight());
            }
        }
    }

    /**
     * On the worker path a replay is another play().
     */
    public void replay() {
        if (hasAdView()) {
            adView.replay();
        } else if (hasWorkerView()) {
            worker.play();
        }
    }

    /**
     * On the AdView path resuming uses onVisible, the same call show() makes.
     */
    public void resume() {
        if (hasAdView()) {
            adView.onVisible();
        } else if (hasWorkerView()) {
            worker.resume();
        }
    }

    /**
     * Reaches only an existing worker, so it must follow prepare(), which replaces the worker.
     */
    public void setAdfurikunNativeAdVideoListener(AdfurikunNativeAdVideoListener videoListener) {
        if (worker != null) {
            worker.setVideoListener(videoListener);
        }
    }

    public void show() {
        if (hasAdView()) {
            adView.onVisible();
        } else if (hasWorkerView()) {
            worker.getAdView().setVisibility(View.VISIBLE);
        }

        setVisibility(View.VISIBLE);
    }
}
