/*
 * A FrameLayout that hosts one ad: a VideoView, or an HtmlPlayerView for HTML media, plus optional
 * overlays (skip, sound, privacy icon, click label) and web cards for the end card, click-through
 * and privacy page. initLayout builds every child once from AdOptions, and later steps read sizes
 * from earlier ones. Player callbacks move a PlayState field and forward events to the AdListener;
 * the host starts the ad with refreshState and follows its own lifecycle with onVisible and
 * pausePlayback. For native video ads a handler polls on-screen visibility every second and pauses
 * or resumes to match. destroy releases every child and nulls the shared state, so the view cannot
 * be reused afterwards.
 */
package com.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.ad.util.AppUtils;
import com.ad.util.HandlerUtils;
import com.ad.view.AdOptions.AdType;

public class AdView extends FrameLayout {

    private Context context;
    private AdOptions options;
    private VideoView moviePlayer;
    private HtmlPlayerView htmlPlayer;
    private CardView endCardView;
    private CardView clickableCardView;
    private CardView privacyCardView;
    private LabelView clickOverlay;
    private WindowManager windowManager;
    private IconView privacyButton;
    private SoundToggleView soundButton;
    private Handler handler;
    private AdListener adListener;
    private FrameLayout backgroundView;
    /**
     * Starts at NONE; startPlayback plays nothing until refreshState has moved it to PLAY, and
     * destroy sets it to null.
     */
    private PlayState playState = PlayState.NONE;
    private SkipButtonView skipButton;

    /**
     * Set on the first play call; the visibility checker uses it to choose startPlayback over
     * resumePlayback.
     */
    private boolean playStarted = false;
    /**
     * Set by the video's onPrepared callback, or at once for HTML; tryPausePlayback and onVisible
     * do nothing until then.
     */
    private boolean prepared = false;
    /**
     * Each shown flag latches so a tick reveals its button only once; replay clears them so the
     * buttons reappear at their configured times.
     */
    private boolean skipButtonShown = false;
    private boolean endCardButtonShown = false;
    /**
     * While either card is open, onVisible, tryPausePlayback and refreshState return without
     * acting, so host lifecycle calls cannot restart the video behind the card.
     */
    private boolean clickableCardOpen = false;
    private boolean privacyCardOpen = false;
    private boolean clickableButtonShown = false;
    /**
     * Only native ads read this. The visibility checker clears it while paused off screen, and
     * onVisible and onSeekComplete then refuse to start or resume.
     */
    private boolean visibleOnScreen = true;

    /**
     * Privacy icon size, copied in setupSkipButton and passed to the skip button and click label;
     * stays zero when there is no privacy button.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Padded skip button size passed to the click label; stays zero without a skip button.
     */
    private int clickableWidth;
    private int clickableHeight;

    // Constructor

    public AdView(Context context, AdOptions options) {
        super(context);
        this.context = context;
        this.options = options;
        // initLayout reads options at once, so options must be non-null here.
        initLayout();
    }

    // Public methods

    public void resizeIfLaidOut(int newWidth, int newHeight) {
        // Ignored until layout params exist and for non-positive sizes; otherwise it matches
        // resize, except that the video gets adjustToVideo instead of resizeToVideo.
        if (getLayoutParams() == null) return;
        if (newWidth <= 0 || newHeight <= 0) return;
        options.setWidth(newWidth);
        options.setHeight(newHeight);
        FrameLayout.LayoutParams params = new LayoutParams(options.getWidth(), options.getHeight(), Gravity.CENTER);
        setLayoutParams(params);
        // The backdrop receives the same fixed size, replacing its initial MATCH_PARENT params.
        if (backgroundView != null) backgroundView.setLayoutParams(params);
        if (endCardView != null) endCardView.resize();
        if (clickableCardView != null) clickableCardView.resize();
        if (clickOverlay != null) clickOverlay.fitMaxWidth(newWidth);
        if (moviePlayer != null) moviePlayer.adjustToVideo();
        if (htmlPlayer != null) htmlPlayer.resizeToFit();
    }

    public void replay() {
        if (moviePlayer == null) return;
        // Only video ads can replay. Returning to PLAY and hiding the overlays and end card lets
        // the tick handlers reveal the buttons again on schedule.
        setViewStatus(PlayState.PLAY);
        if (skipButton != null) {
            skipButtonShown = false;
            skipButton.setVisibility(INVISIBLE);
        }
        if (privacyButton != null) {
            endCardButtonShown = false;
            privacyButton.setVisibility(INVISIBLE);
        }
        if (adListener != null) adListener.onReplay();
        if (clickOverlay != null) clickOverlay.setVisibility(INVISIBLE);
        if (endCardView != null) endCardView.setVisibility(INVISIBLE);
        moviePlayer.replay();
        moviePlayer.setVisibility(VISIBLE);
        clickableButtonShown = false;
    }

    public void resize(int newWidth, int newHeight) {
        // Unlike resizeIfLaidOut this applies any size, so resize(-1, -1) gives MATCH_PARENT
        // params.
        options.setWidth(newWidth);
        options.setHeight(newHeight);
        FrameLayout.LayoutParams params = new LayoutParams(options.getWidth(), options.getHeight(), Gravity.CENTER);
        setLayoutParams(params);
        if (backgroundView != null) backgroundView.setLayoutParams(params);
        if (endCardView != null) endCardView.resize();
        if (clickableCardView != null) clickableCardView.resize();
        if (clickOverlay != null) clickOverlay.fitMaxWidth(newWidth);
        if (moviePlayer != null) moviePlayer.resizeToVideo();
        if (htmlPlayer != null) htmlPlayer.resizeToFit();
    }

    public void onVisible() {
        // Host calls this when the ad is back in view: it redisplays a finished end card and, once
        // prepared, resumes a paused player; resumePlayback itself acts only from PAUSE.
        if (clickableCardOpen || privacyCardOpen) return;
        if (isNativeAd() && !visibleOnScreen) return;
        if (endCardView != null && PlayState.FINISH == playState) {
            endCardView.show();
        }
        if (prepared) resumePlayback(true);
    }

    public void pausePlayback() {
        // setReady(true) is set only when a pause really happened; resumePlayback and the
        // visibility checker test isReady, so neither restarts the video until refreshState clears
        // it.
        if (tryPausePlayback() && moviePlayer != null) {
            moviePlayer.setReady(true);
        }
    }

    public boolean tryPausePlayback() {
        // Returns true only when playback was actually paused: no card open, prepared and in
        // PLAYBACK. The end card is hidden even when no pause happens.
        if (clickableCardOpen || privacyCardOpen) return false;
        if (endCardView != null && PlayState.FINISH == playState) {
            endCardView.hide();
        }
        if (prepared) return pauseInternal(true);
        return false;
    }

    public void destroy() {
        // Runs first, while options is still set, because it reads the ad type, and so no queued
        // check touches released children.
        cancelVisibilityCheck();
        if (moviePlayer != null) {
            moviePlayer.release();
            moviePlayer = null;
        }
        if (htmlPlayer != null) {
            htmlPlayer.release();
            htmlPlayer = null;
        }
        if (endCardView != null) {
            endCardView.release();
            endCardView = null;
        }
        if (clickableCardView != null) {
            clickableCardView.release();
            clickableCardView = null;
        }
        if (privacyCardView != null) {
            // The privacy card lives in its own window rather than this layout, so removeAllViews
            // below would not remove it; windowManager is only set once showPrivacyCard added that
            // window.
            if (windowManager != null) windowManager.removeViewImmediate(privacyCardView);
            closePrivacyCard();
            privacyCardView.release();
            privacyCardView = null;
        }
        if (privacyButton != null) {
            privacyButton.clear();
            privacyButton = null;
        }
        if (skipButton != null) {
            skipButton.release();
            skipButton = null;
        }
        if (clickOverlay != null) {
            clickOverlay.release();
            clickOverlay = null;
        }
        if (soundButton != null) {
            soundButton.release();
            soundButton = null;
        }
        removeAllViews();
        // After this, methods that read options, such as refreshState or resize, must not be
        // called; the visibility checker stops because context is null.
        handler = null;
        playState = null;
        adListener = null;
        options = null;
        context = null;
        AppUtils.cleanUp();
    }

    public int getPlayTime() {
        // Zero for HTML ads, when close is disabled and after destroy, as no movie player exists
        // then.
        if (moviePlayer != null) return moviePlayer.getProgressElapsed();
        return 0;
    }

    public void setAdViewListener(AdListener listener) {
        adListener = listener;
    }

    public void setStartPlayPosition(int position) {
        // Has no effect without a movie player.
        if(moviePlayer != null) moviePlayer.setSavedPosition(position);
    }

    public void refreshState() {
        // Host entry point to start or restore the ad. FINISH redisplays the end card; PAUSE
        // clears the ready flag set by pausePlayback and resumes through onVisible; otherwise,
        // unless close is disabled, the state becomes PLAY and the player starts.
        if (clickableCardOpen || privacyCardOpen) return;

        if (PlayState.FINISH == playState) {
            if (endCardView != null) showEndCard();
        } else if (PlayState.PAUSE == playState) {
            if (moviePlayer != null) moviePlayer.setReady(false);
            onVisible();
        } else if (!options.isCloseDisabled()) {
            setViewStatus(PlayState.PLAY);
            startPlayback();
        } else if (endCardView != null){
            setViewStatus(PlayState.FINISH);
            endCardView.load();
            showEndCard();
            if (adListener != null) {
                adListener.onStart();
                adListener.onFinish(false);
            }
        }
    }

    // Private methods

    private void initLayout() {
        setLayoutParams(new FrameLayout.LayoutParams(options.getWidth(), options.getHeight(), Gravity.CENTER));
        // Only native video ads get a handler, matching the only case in which
        // scheduleVisibilityCheck posts to it.
        if (isNativeAd() && !isHtml()) {
            handler = HandlerUtils.createHandler("sample_native_ad_view");
        }

        // Order matters: children added later draw on top, the skip button reads the privacy icon
        // size, and the click label reads the skip button size.
        setupBackground();
        setupMoviePlayer();
        setupHtmlPlayer();
        setupEndCard();
        setupPrivacyButton();
        setupSkipButton();
        setupClickableCard();
        setupSoundButton();
    }

    private void setupSoundButton() {
        // Only video ads with close enabled that asked for the toggle get one.
        if (options.isCloseDisabled()) return;
        if(isHtml()) return;
        if (!options.isShowSoundButton()) return;

        soundButton = new SoundToggleView(context);
        soundButton.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // All three calls read isSoundOn before it is flipped, so the player and listener
                // get the new state: with sound on, setAudible(false) and onSoundChange(false)
                // run, then setSoundOn(false).
                if(moviePlayer!=null) moviePlayer.setAudible(!soundButton.isSoundOn());
                if (adListener != null) adListener.onSoundChange(!soundButton.isSoundOn());
                soundButton.setSoundOn(!soundButton.isSoundOn());
            }
        });
        addView(soundButton);
    }

    private void setupBackground() {
        // Flex ads get a transparent view with a half-transparent black layer added first, so it
        // sits behind every later child; other types get solid black.
        if (AdType.NATIVE_AD_FLEX == options.getAdView()) {
            setBackgroundColor(Color.TRANSPARENT);
            backgroundView = new FrameLayout(context);
            backgroundView.setBackgroundColor(Color.BLACK);
            backgroundView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            backgroundView.setAlpha(0.5f);
            addView(backgroundView);
        } else {
            setBackgroundColor(Color.BLACK);
        }
    }

    private void setupEndCard() {
        if (isHtml() && AdType.NATIVE_AD == options.getAdView()) return;
        if (AppUtils.hasText(options.getEndCardUrl())) {
            endCardView = new CardView(context, options, EndCardWebView.CardType.END_CARD);
            endCardView.setVisibility(INVISIBLE);
            // Close is offered only for video ads with close enabled; scrolling is off only for
            // NATIVE_AD.
            final boolean allowClose = !options.isCloseDisabled() && !isHtml();
            final boolean supportScrolling = AdType.NATIVE_AD != options.getAdView();
            endCardView.configure(allowClose, supportScrolling);
            endCardView.setListener(new CardView.CardListener() {
                @Override
                public void onClose() {
                    closeAd();
                }

                @Override
                public void onError(final String errorName, boolean validUrl) {
                    // Only invalid-URL errors are reported: online maps to END_CARD_LOAD_ERROR,
                    // offline to END_CARD_INVALID_URL.
                    if (adListener != null && !validUrl) {
                        final FailureType type;
                        if (AppUtils.isOnline(context)){
                            type = FailureType.END_CARD_LOAD_ERROR;
                        } else {
                            type = FailureType.END_CARD_INVALID_URL;
                        }
                        adListener.onFailure(type, errorName);
                    }
                }

                @Override
                public void onClick(String url) {
                    // A click carrying a URL after the card has loaded is END_CARD_LOAD; every
                    // other click is END_CARD.
                    notifyClicked(url != null && endCardView.isLoaded() ? EventType.END_CARD_LOAD : EventType.END_CARD);
                }

                @Override
                public void onReplay() {
                    replay();
                }
            });
            addView(endCardView);
        }
    }

    private void setupPrivacyButton() {
        // The privacy icon needs a config with a name and an icon; its card is built alongside it.
        final IconInfo endCardConfig = options.getEndCardConfig();
        if (endCardConfig == null) return;
        if (!AppUtils.hasText(endCardConfig.getName())) return;
        if (endCardConfig.getIcon() == null) return;
        setupPrivacyCard();
        privacyButton = new IconView(context, options);
        privacyButton.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showPrivacyCard();
            }
        });
        privacyButton.setVisibility(INVISIBLE);
        addView(privacyButton);
        // Reveals the icon at once when the config's size is zero or less; otherwise onTick
        // reveals it later.
        showEndCardButton(0);
    }

    private void setupPrivacyCard() {
        // Never added to this layout: showPrivacyCard puts it in its own window. It starts GONE,
        // offers no close control and ignores replay.
        privacyCardView = new CardView(context, options, EndCardWebView.CardType.PRIVACY_CARD);
        privacyCardView.configure(false, true);
        privacyCardView.setListener(new CardView.CardListener() {
            @Override
            public void onClose() {
                closePrivacyCard();
            }

            @Override
            public void onError(final String url, boolean validUrl) {
                if (adListener != null && !validUrl) {
                    final FailureType type;
                    if (AppUtils.isOnline(context)){
                        type = FailureType.PRIVACY_CARD_LOAD_ERROR;
                    } else {
                        type = FailureType.PRIVACY_CARD_INVALID_URL;
                    }
                    adListener.onFailure(type, url);
                }
            }

            @Override
            public void onClick(String url) {
                notifyClicked(url != null && privacyCardView.isLoaded() ? EventType.PRIVACY_CARD_LOAD : EventType.PRIVACY_CARD);
            }

            @Override
            public void onReplay() {
            }
        });
        privacyCardView.setVisibility(GONE);
    }

    private void closePrivacyCard() {
        // Clears the flag first so host lifecycle calls act again, then resumes the playback
        // showPrivacyCard paused.
        privacyCardOpen = false;
        resumePlayback(true);
        privacyCardView.hide();
        privacyCardView.setVisibility(GONE);
    }

    private void setupSkipButton() {
        if (options.isCloseDisabled()) return;
        if(isHtml()) return;

        if (privacyButton != null) {
            contentWidth = privacyButton.getIconWidth();
            contentHeight = privacyButton.getIconHeight();
        }

        MediaInfo info = options.getSkipConfig();
        // A skip button exists only for a timed skip config.
        if (info != null && info.isTimed()) {
            skipButton = new SkipButtonView(context, options, contentWidth, contentHeight);
            skipButton.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onSkipClicked();
                }
            });
            skipButton.setVisibility(INVISIBLE);
            addView(skipButton);
        }
        // Called even without a button so skipButtonShown latches at once when the duration is
        // zero or less.
        showSkipButton(0);
    }

    private void setupClickableCard() {
        if (options.isCloseDisabled()) return;
        if(isHtml()) return;

        OverlayInfo info = options.getClickConfig();
        // Needs a valid config whose URL has text and passes AdViewUtils.isWebUrl.
        if (info == null || !info.isValid() || !AppUtils.hasText(info.getUrl()) || !AdViewUtils.isWebUrl(info.getUrl())) return;

        String url = info.getUrl();
        // Only http and https URLs get an in-app card; any other accepted URL is opened outside
        // the ad by handleClickableCard.
        if ((url.startsWith("http://") || url.startsWith("https://"))) {
            clickableCardView = new CardView(context, options, EndCardWebView.CardType.CLICKABLE_CARD);
            clickableCardView.setVisibility(INVISIBLE);
            clickableCardView.configure(false, true);
            clickableCardView.setListener(new CardView.CardListener() {
                @Override
                public void onClose() {
                    hideClickableCard();
                }

                @Override
                public void onError(final String url, boolean validUrl) {
                    if (adListener != null && !validUrl) {
                        final FailureType type;
                        if (AppUtils.isOnline(context)){
                            type = FailureType.CLICKABLE_CARD_LOAD_ERROR;
                        } else {
                            type = FailureType.CLICKABLE_CARD_INVALID_URL;
                        }
                        adListener.onFailure(type, url);
                    }
                }

                @Override
                public void onClick(String url) {
                    notifyClicked(url != null && clickableCardView.isLoaded() ? EventType.CLICKABLE_CARD_LOAD : EventType.CLICKABLE_CARD);
                }

                @Override
                public void onReplay() {
                }
            });
            addView(clickableCardView);
        }

        // A FULL_SCREEN position gets no label; the movie player's click listener handles
        // full-screen configs instead.
        if (OverlayInfo.OverlayCorner.FULL_SCREEN != info.getPosition()) {
            if (skipButton != null) {
                clickableWidth = skipButton.getPaddedWidth();
                clickableHeight = skipButton.getPaddedHeight();
            }
            clickOverlay = new LabelView(context, options, contentWidth, contentHeight, clickableWidth, clickableHeight);
            clickOverlay.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    handleClickableEvent();
                }
            });
            clickOverlay.setVisibility(INVISIBLE);
            addView(clickOverlay);
        }
        // As with the skip button, a delay of zero or less makes the click-through active
        // immediately.
        showClickableButton(0);
    }

    private void setupMoviePlayer() {
        // No player for HTML ads or when close is disabled, which is why every video path checks
        // moviePlayer for null.
        if (options.isCloseDisabled()) return;
        if(isHtml()) return;

        moviePlayer = new VideoView(context, options);

        moviePlayer.setListener(new VideoView.VideoListener() {
            @Override
            public void onPrepared() {
                if (adListener != null) adListener.onPrepared();
                // prepared is set after the listener returns, so a pause requested from inside
                // onPrepared is ignored.
                prepared = true;
            }

            @Override
            public void onTick(int remainingSeconds, int elapsedSeconds) {
                // Each tick may reveal overlays whose delay has been reached; the listener then
                // receives remaining and elapsed seconds in that order.
                showSkipButton(elapsedSeconds);
                showEndCardButton(elapsedSeconds);
                showClickableButton(elapsedSeconds);
                if (adListener != null) adListener.onChangedPlayTime(remainingSeconds, elapsedSeconds);
            }

            @Override
            public void onProgress(int remainingSeconds) {

            }

            @Override
            public void onSeekComplete() {
                if (isNativeAd() && !visibleOnScreen) return;
                startPlayback();
            }

            @Override
            public void onError() {
                notifyFailure(FailureType.MOVIE_PLAYER_ERROR, null);
            }

            @Override
            public void onCompletion() {
                // Drops a repeated completion once the ad has finished; onMovieFinished further
                // requires PLAYBACK.
                if (PlayState.FINISH == playState) return;
                onMovieFinished();
            }
        });

        moviePlayer.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clicks count only while the video plays; with a full-screen click config the
                // same click also opens the click-through.
                if (moviePlayer.isPlaying()) {
                    notifyClicked(EventType.MOVIE_DISPLAY);
                    if (options.getClickConfig() != null && options.getClickConfig().isFullScreen()) {
                        handleClickableEvent();
                    }
                }
            }
        });

        addView(moviePlayer);
    }

    private void setupHtmlPlayer() {
        if(!isHtml()) return;
        // The HTML player reports no preparation here, so it counts as prepared from the start.
        prepared = true;

        htmlPlayer = new HtmlPlayerView(context, options);

        htmlPlayer.setListener(new HtmlPlayerView.HtmlPlayerListener() {

            @Override
            public void onProgress(int elapsed, int total) {
                if (adListener != null) adListener.onChangedPlayTime(elapsed, total);
            }

            @Override
            public void onStart() {
                // Repeated start reports are dropped once the state is PLAYBACK.
                if (PlayState.PLAYBACK == playState) return;
                if (adListener != null) {
                    setViewStatus(PlayState.PLAYBACK);
                    adListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                // Only reports completion; onEnded is what shows the end card or closes the ad.
                if(PlayState.FINISH == playState) return;
                if (adListener != null){
                    setViewStatus(PlayState.FINISH);
                    adListener.onFinish(true);}
            }

            @Override
            public void onEnded() {
                finishAd();
            }

            @Override
            public void onClick() {
                if (adListener != null) adListener.onClicked(EventType.PLAYABLE);
            }
        });
        addView(htmlPlayer);
    }

    private void startPlayback() {
        // Refuses only when both unprepared and finished. The end card is hidden and loaded on
        // each call so it is ready when play ends.
        if (!prepared && PlayState.FINISH == playState) return;
        if (endCardView != null) {
            endCardView.setVisibility(INVISIBLE);
            endCardView.load();
        }
        if (moviePlayer != null) {
            moviePlayer.resizeToVideo();
        }
        // From PAUSE this resumes through onVisible; from NONE nothing plays. Otherwise the
        // checker is scheduled and play starts if isVisibleEnough passes (HTML skips the test); a
        // native video not yet visible is started by the checker later. onStart fires only when
        // starting from PLAY.
        if (PlayState.PAUSE == playState) {
            onVisible();
        } else if (PlayState.NONE != playState) {
            scheduleVisibilityCheck();
            if (isVisibleEnough() || isHtml()) {
                if (PlayState.PLAY == playState && adListener != null) adListener.onStart();
                if(moviePlayer != null) moviePlayer.play();
                if(htmlPlayer != null) htmlPlayer.play();
                setViewStatus(PlayState.PLAYBACK);
                playStarted = true;
            }
        }
    }

    private boolean isVisibleEnough() {
        return AdViewUtils.isMostlyVisible(this, 50);
    }

    private void resumePlayback(boolean allowAutoHide) {
        // Acts only from PAUSE and not while the player holds the ready flag set by pausePlayback;
        // moves through RESUME to PLAYBACK. The checker passes false because it re-posts itself.
        if (PlayState.PAUSE != playState) return;
        if(moviePlayer != null && moviePlayer.isReady()) return;
        setViewStatus(PlayState.RESUME);
        if (adListener != null) adListener.onResume();
        if(moviePlayer != null) { moviePlayer.restart(); setViewStatus(PlayState.PLAYBACK);}
        if(htmlPlayer != null) { htmlPlayer.resume(); setViewStatus(PlayState.PLAYBACK);}
        if (allowAutoHide) scheduleVisibilityCheck();
    }

    private boolean pauseInternal(boolean allowAutoHide) {
        // Acts only from PLAYBACK and returns the video's own pause result, true for HTML, or
        // false with no player; the state becomes PAUSE even when the video's pause returns false.
        if (PlayState.PLAYBACK != playState) return false;
        setViewStatus(PlayState.PAUSE);
        if (adListener != null) adListener.onPause();
        if (allowAutoHide) cancelVisibilityCheck();
        if(moviePlayer != null) return moviePlayer.pause();
        if(htmlPlayer != null) {
            htmlPlayer.pause();
            return true;
        }
        return false;
    }

    // Pauses or resumes the movie depending on its on-screen visibility, rechecking every second
    private Runnable visibilityChecker = new Runnable() {
        public void run() {
            // The visible or hidden decision is made here and the chosen action is handed to
            // HandlerUtils.runOnActivity. Re-posting, and so the loop, stops when context is not
            // an Activity, the view has no parent, or the player is gone.
            if (context != null && context instanceof Activity && getParent() != null) {
                if(moviePlayer == null) return;

                HandlerUtils.runOnActivity((Activity) context, isVisibleEnough() ? new Runnable() {
                    @Override
                    public void run() {
                        // Starts or resumes only a stopped player not held by pausePlayback, then
                        // marks the ad on screen.
                        if (moviePlayer != null && !moviePlayer.isPlaying() && !moviePlayer.isReady()) {
                            if (!playStarted) {
                                startPlayback();
                            } else {
                                resumePlayback(false);
                            }
                            visibleOnScreen = true;
                        }
                    }
                } : new Runnable() {
                    @Override
                    public void run() {
                        // Pauses only a playing, unheld player and clears visibleOnScreen, so
                        // onVisible and onSeekComplete wait for the checker to bring it back.
                        if (moviePlayer != null && moviePlayer.isPlaying() && !moviePlayer.isReady()) {
                            pauseInternal(false);
                            visibleOnScreen = false;
                        }
                    }
                });

                HandlerUtils.postDelayed(handler, visibilityChecker, 1000);
            }
        }
    };


    private void scheduleVisibilityCheck() {
        // Only native video ads poll; removing pending runs first keeps at most one check queued,
        // however often this is called.
        if (!isNativeAd()) return;
        if (isHtml()) return;
        cancelVisibilityCheck();
        HandlerUtils.postDelayed(handler, visibilityChecker, 1000);
    }

    private void cancelVisibilityCheck() {
        if (!isNativeAd()) return;
        if(isHtml()) return;
        HandlerUtils.removeCallbacks(handler, visibilityChecker);
    }

    private void onMovieFinished() {
        // Only a completion during PLAYBACK counts; one arriving while paused or before the start
        // is dropped.
        if (PlayState.PLAYBACK != playState) return;
        cancelVisibilityCheck();
        setViewStatus(PlayState.FINISH);
        if (adListener != null) adListener.onFinish(true);
        finishAd();
    }

    private void onSkipClicked() {
        // The skip config is non-null here because the button exists only for a timed config.
        // Auto-play goes to the end card (or closes without one) when online; otherwise the ad
        // closes, and onClose reports false because the state is SKIP.
        if(moviePlayer != null) moviePlayer.pause();
        if (adListener != null) adListener.onSkip();
        setViewStatus(PlayState.SKIP);

        if (options.getSkipConfig().isAutoPlay() && AppUtils.isOnline(context)) {
            finishAd();
        } else {
            closeAd();
        }
    }

    private void handleClickableEvent() {
        // Ignored until the click-through delay has passed and showClickableButton latched the
        // flag.
        if(clickableButtonShown){
        notifyClicked(EventType.CLICKABLE_EVENT);
        handleClickableCard();}
    }

    private void closeAd() {
        // onClose runs before the state becomes CLOSE, so it sees true only after a finished ad.
        // Removal requires a ViewGroup parent.
        if (adListener != null)
            adListener.onClose(PlayState.FINISH == playState);
        setViewStatus(PlayState.CLOSE);
        ((ViewGroup) getParent()).removeView(this);
    }

    private void setViewStatus(PlayState status) {
        playState = status;
    }

    private void showEndCard() {
        // Hides the video and raises the card above every overlay.
        if (moviePlayer != null) moviePlayer.setVisibility(INVISIBLE);
        endCardView.setVisibility(VISIBLE);
        endCardView.bringToFront();
        endCardView.show();
    }

    private void finishAd() {
        if (endCardView != null) {
            showEndCard();
        } else {
            closeAd();
        }
    }

    private void showClickableCard() {
        // Opens only once at a time; it pauses and hides the video, raises the card over the
        // overlays, and loads it on each opening.
        if (clickableCardOpen) return;
        clickableCardOpen = true;
        pauseInternal(true);
        moviePlayer.setVisibility(INVISIBLE);
        clickableCardView.setVisibility(VISIBLE);
        clickableCardView.bringToFront();
        clickableCardView.show();
        clickableCardView.load();
    }

    private void hideClickableCard() {
        // Resuming does nothing when the earlier pause was refused, for example if the video was
        // not in PLAYBACK.
        clickableCardOpen = false;
        resumePlayback(true);
        moviePlayer.setVisibility(VISIBLE);
        clickableCardView.setVisibility(INVISIBLE);
        clickableCardView.hide();
    }

    private void handleClickableCard() {
        if (clickableCardView != null) {
            showClickableCard();
        } else {
            // No in-app card means the URL was a web URL other than http or https; it is converted
            // and opened outside the ad.
            OverlayInfo info = options.getClickConfig();
            String url = info.getUrl();
            url = AdViewUtils.convertScheme(url, true);
            openUrl(EndCardWebView.CardType.CLICKABLE_CARD, url);
        }
    }

    private void notifyClicked(EventType type) {
        if (adListener != null) adListener.onClicked(type);
    }

    private boolean isHtml() {
        return AdOptions.MediaType.HTML == options.getMediaType();
    }

    private void showPrivacyCard() {
        // The card gets a window of its own, created on first opening and kept until destroy;
        // later openings only make it visible. FLAG_NOT_TOUCH_MODAL passes touches outside the
        // window to the windows behind it.
        if (privacyCardOpen) return;
        privacyCardOpen = true;
        pauseInternal(true);
        privacyCardView.show();
        privacyCardView.load();
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            windowManager.addView(privacyCardView, params);
        }
        privacyCardView.setVisibility(VISIBLE);
        AdViewUtils.hideSystemUi(privacyCardView);
    }

    private void showEndCardButton(int playPosition) {
        final IconInfo endCardConfig = options.getEndCardConfig();
        // getSize is compared with the play position like a reveal time. For example, a value of 5
        // shows the button on the first tick where the elapsed seconds reach 5.
        if (endCardButtonShown || endCardConfig == null || endCardConfig.getSize() > playPosition) return;
        if(privacyButton != null) privacyButton.setVisibility(VISIBLE);
        endCardButtonShown = true;
    }

    private void showClickableButton(int playPosition) {
        final OverlayInfo clickConfig = options.getClickConfig();
        // Same latch as showEndCardButton, keyed to the click delay; the flag latches even with no
        // label, which FULL_SCREEN click-throughs depend on in handleClickableEvent.
        if (!clickableButtonShown && clickConfig != null && clickConfig.isValid() && clickConfig.getDelay() <= playPosition) {
            if(clickOverlay != null) clickOverlay.setVisibility(VISIBLE);
            clickableButtonShown = true;
        }
    }

    private void showSkipButton(int playPosition) {
        final MediaInfo skipConfig = options.getSkipConfig();
        // Example: a duration of 5 reveals the button on the first tick whose elapsed seconds
        // reach 5, and never again until replay.
        if (!skipButtonShown && skipConfig != null && skipConfig.isTimed() && skipConfig.getDuration() <= playPosition) {
            if(skipButton != null) skipButton.setVisibility(VISIBLE);
            skipButtonShown = true;
        }
    }

    private boolean isNativeAd() {
        // Only NATIVE_AD counts; NATIVE_AD_FLEX gets no visibility polling.
        return AdType.NATIVE_AD == options.getAdView();
    }

    private void notifyFailure(FailureType type, String url) {
        // Also stops visibility polling, so the checker no longer starts or resumes a failed
        // native video.
        if (adListener != null) adListener.onFailure(type, url);
        cancelVisibilityCheck();
    }

    private synchronized void openUrl(EndCardWebView.CardType type, String url) {
        try {
            AdViewUtils.openLink(context, url);
        } catch (Exception e) {
            notifyFailure(AppUtils.hasText(url) && url.startsWith("market://") ? FailureType.PLAY_STORE_LOAD_ERROR : type == EndCardWebView.CardType.END_CARD ? FailureType.END_CARD_LOAD_ERROR : FailureType.CLICKABLE_CARD_LOAD_ERROR, url);
        }
    }

    // Enums

    enum PlayState {NONE, PLAY, PLAYBACK, PAUSE, RESUME, SKIP, FINISH, CLOSE, ERROR}

    /**
     * Sent through onClicked; each LOAD variant marks a click that carried a URL after its card
     * had loaded.
     */
    public enum EventType {
        MOVIE_DISPLAY,
        CLICKABLE_EVENT,
        CLICKABLE_CARD,
        CLICKABLE_CARD_LOAD,
        END_CARD,
        END_CARD_LOAD,
        PRIVACY_EVENT,
        PRIVACY_CARD,
        PRIVACY_CARD_LOAD,
        PLAYABLE
    }

    /**
     * Passed to onFailure with a URL or error name, which is null for MOVIE_PLAYER_ERROR.
     */
    public enum FailureType {
        NETWORK_ERROR,
        MOVIE_PLAYER_ERROR,
        END_CARD_INVALID_URL,
        END_CARD_LOAD_ERROR,
        CLICKABLE_CARD_INVALID_URL,
        CLICKABLE_CARD_LOAD_ERROR,
        PRIVACY_CARD_INVALID_URL,
        PRIVACY_CARD_LOAD_ERROR,
        PLAY_STORE_LOAD_ERROR,
        UNEXPECTED_ERROR
    }

}
