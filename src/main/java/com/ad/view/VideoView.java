/*
 * Plays an ad video from a URL or a local file on a TextureView in a frame sized to the ad,
 * driving a MediaPlayer and forwarding its events to a VideoListener. Setup starts only when the
 * texture surface becomes available: prepare creates or resets the player and prepares it
 * asynchronously, and onPrepared sets the timer total and seeks to the saved position. Nothing
 * here starts playback by itself; play starts the player and the ProgressTimer. A destroyed
 * surface releases the player and stops the timer, and release tears everything down.
 */
package com.ad.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.FileInputStream;

import com.ad.log.Logger;
import com.ad.util.AppUtils;
import com.ad.util.HandlerUtils;

// Plays the ad video on a TextureView.
class VideoView extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private AdOptions ad;

    private Context context;

    private VideoListener listener;

    private SurfaceTexture surfaceTexture;

    private TextureView textureView;

    private MediaPlayer player;

    private Handler handler;

    private ProgressTimer progressTimer;

    private boolean ready = false;

    private boolean audible = true;

    private int savedPosition = 0;

    /**
     * Posted once per startProgress, not repeated. It resyncs the timer's elapsed time with the
     * player's real position and reports remaining seconds before the timer's first tick.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            progressTimer.setElapsed(getCurrentPosition());
            if (listener != null) {
                listener.onProgress(progressTimer.getRemainingSeconds());
            }
        }

    };

    protected VideoView(Context context, AdOptions ad) {
        super(context);
        this.context = context;
        this.ad = ad;
        init();
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        // Also runs when the surface is recreated. Since the destroy callback nulls the player,
        // prepare then builds a new one and seeks back to savedPosition.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            prepare();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releasePlayer();
            if (progressTimer != null) {
                progressTimer.stop();
            }
            // true: the TextureView releases the SurfaceTexture itself
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Nothing to do here.
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Nothing to do here.
        }

    };

    /**
     * Any seek clears ready, and in this class only an outside setReady call sets it again.
     */
    private void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
            setReady(false);
        }
    }

    private void init() {
        // The texture view gets the same params object, so it fills this frame at the ad's size
        // until adjustToVideo or resizeToVideo refits both.
        setLayoutParams(new FrameLayout.LayoutParams(ad.getWidth(), ad.getHeight(), Gravity.CENTER));
        initProgress();
        textureView = new TextureView(context);
        textureView.setLayoutParams(getLayoutParams());
        textureView.setSurfaceTextureListener(surfaceListener);
        addView(textureView);
    }

    private void initProgress() {
        // Main-looper handler, so progressTask reads the player and calls the listener on the main
        // thread.
        handler = new Handler(context.getMainLooper());
        // Ticks every 500 ms, and the timer's first one comes 1000 ms after start.
        progressTimer = new ProgressTimer(500);
        progressTimer.setListener(new ProgressTimer.TickListener() {

            @Override
            public void onTick(int remainingSeconds, int elapsedSeconds) {
                if (listener != null) {
                    listener.onTick(remainingSeconds, elapsedSeconds);
                }
            }

        });
    }

    private void startProgress() {
        if (progressTimer != null) {
            // 300 ms later progressTask gives an early remaining-time report. start also cancels
            // any earlier timer run.
            HandlerUtils.postDelayed(handler, progressTask, 300L);
            progressTimer.start();
        }
    }

    private boolean isSurfaceReady() {
        return textureView != null && textureView.isAvailable();
    }

    /**
     * Does nothing until the texture is available. Any exception goes to listener.onError and
     * leaves the player unprepared.
     */
    private void prepare() {
        if (isSurfaceReady()) {
            textureView.setVisibility(View.VISIBLE);
            FileInputStream fis = null;
            Surface surface = null;
            try {
                surface = new Surface(surfaceTexture);
                if (player == null) {
                    player = new MediaPlayer();
                    player.setOnPreparedListener(this);
                    player.setOnCompletionListener(this);
                    player.setOnSeekCompleteListener(this);
                    player.setOnErrorListener(this);
                    player.setScreenOnWhilePlaying(true);
                } else {
                    player.reset();
                }
                // Native ads are always muted. The player exists at this point, so setAudible
                // takes effect.
                if (AdOptions.AdType.NATIVE_AD == ad.getAdView() || AdOptions.AdType.NATIVE_AD_FLEX == ad.getAdView()) {
                    audible = false;
                    setAudible(audible);
                }
                // A non-empty URL wins; otherwise the local file is opened and passed by
                // descriptor.
                if (AppUtils.isNotEmpty(ad.getVideoUrl())) {
                    player.setDataSource(context, Uri.parse(ad.getVideoUrl()));
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    fis = new FileInputStream(ad.getVideoFile());
                    player.setDataSource(fis.getFD());
                }
                player.setSurface(surface);
                // Preparation finishes in onPrepared; errors so far are reported through onError.
                player.prepareAsync();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError();
                }
            } finally {
                // The descriptor can be closed once setDataSource has returned.
                AppUtils.closeQuietly(fis);
                // The player keeps its own reference to the surface too.
                if (surface != null) {
                    surface.release();
                }
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Only starts a stopped player. The timer restarts and keeps the elapsed time it had.
     */
    public void play() {
        setVisibility(VISIBLE);
        if (player != null && !player.isPlaying()) {
            player.start();
            startProgress();
            setReady(false);
        }
    }

    public void setSavedPosition(int position) {
        savedPosition = position;
    }

    protected void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * With no player this is a no-op, and the audible flag is not stored either. Audible means
     * volume 0.5 on both channels.
     */
    public void setAudible(boolean audible) {
        if (player == null) {
            return;
        }
        this.audible = audible;
        float volume = audible ? 0.5f : 0f;
        player.setVolume(volume, volume);
    }

    /**
     * Rewinds without starting playback. Elapsed goes to 0, and the seek's completion is reported
     * through onSeekComplete.
     */
    public void replay() {
        setVisibility(View.VISIBLE);
        if (player != null && !player.isPlaying()) {
            if (progressTimer != null) {
                progressTimer.reset();
            }
            seekTo(0);
        }
    }

    public void setReady(boolean isReady) {
        ready = isReady;
    }

    /**
     * Without a player, prepare rebuilds it if the surface is available, and play must follow
     * later.
     */
    public void restart() {
        if (player != null) {
            play();
        } else {
            prepare();
        }
    }

    /**
     * Returns false when nothing was playing. The timer stops but keeps its elapsed time for the
     * next play.
     */
    public boolean pause() {
        if (isPlaying()) {
            player.pause();
            if (progressTimer != null) {
                progressTimer.stop();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * E.g. an ad of 1080x1920 with a 1920x1080 video makes the frame and texture 1080x607,
     * centered. resizeToVideo does exactly the same.
     */
    public void adjustToVideo() {
        if (player != null && textureView != null) {
            Point p = AdViewUtils.fitSize(ad.getWidth(), ad.getHeight(), player.getVideoWidth(), player.getVideoHeight());
            setLayoutParams(new FrameLayout.LayoutParams(p.x, p.y, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
            textureView.setLayoutParams(getLayoutParams());
        }
    }

    public void resizeToVideo() {
        if (player != null && textureView != null) {
            Point p = AdViewUtils.fitSize(ad.getWidth(), ad.getHeight(), player.getVideoWidth(), player.getVideoHeight());
            setLayoutParams(new FrameLayout.LayoutParams(p.x, p.y, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
            textureView.setLayoutParams(getLayoutParams());
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Position in ms, or 0 when there is no player.
     */
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getProgressElapsed() {
        if (progressTimer != null) {
            return progressTimer.getElapsed();
        } else {
            return 0;
        }
    }

    /**
     * The total is the duration in ms. The seek runs even for position 0, so every prepare is
     * followed by a seek.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.onPrepared();
        }
        progressTimer.setTotal(player.getDuration());
        seekTo(savedPosition);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log(what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? "Broadcast finished" :
                what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "Media service died unexpectedly" : ("Unknown media error : " + what));
        if (listener != null) {
            listener.onError();
        }
        return true;
    }

    /**
     * Callbacks are removed before the handler is nulled. After this, prepare and play do nothing,
     * since the texture view and player are gone.
     */
    protected void release() {
        if (textureView != null) {
            textureView.destroyDrawingCache();
            textureView = null;
        }
        releasePlayer();
        HandlerUtils.removeCallbacks(handler, progressTask);
        if (progressTimer != null) {
            progressTimer.release();
            progressTimer = null;
        }
        removeAllViews();
        handler = null;
        surfaceTexture = null;
        listener = null;
        ad = null;
        context = null;
    }

    /**
     * onTick comes from the timer every 500 ms, and onProgress only from the one-off progressTask.
     */
    protected interface VideoListener {

        void onPrepared();

        void onCompletion();

        void onError();

        void onTick(int remainingSeconds, int elapsedSeconds);

        void onProgress(int remainingSeconds);

        void onSeekComplete();

    }

}
