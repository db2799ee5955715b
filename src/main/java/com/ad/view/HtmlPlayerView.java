package com.ad.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ad.util.HandlerUtils;

/**
 * Plays an HTML (playable) ad: the privacy config's url holds the markup and its title the base
 * URL. The playable starts when its page has loaded and runs for the skip config's duration in
 * seconds, the time a video must play before it may be left; without a timed skip config that is
 * 0, so it finishes at its first tick.
 */
class HtmlPlayerView extends FrameLayout {

    private AdOptions ad;
    private EndCardWebView webView;
    private HtmlPlayerListener listener;
    private Handler handler;
    /**
     * Seconds counted since the page started; each tick adds one and hands it to onProgress with
     * total.
     */
    private int elapsed = 0;
    private int total;
    private boolean started = false;
    private boolean ended = false;

    /**
     * Counts one second, and at the total finishes and ends the playable.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed++;
            if (listener != null) listener.onProgress(elapsed, total);
            if (elapsed < total) {
                // The next second is posted only while below total, so pause can hold the count by
                // removing this one.
                HandlerUtils.postDelayed(handler, tick, 1000);
            } else {
                // Set before the listener calls so resume no longer posts a tick.
                ended = true;
                if (listener != null) {
                    listener.onFinish();
                    listener.onEnded();
                }
            }
        }
    };

    public HtmlPlayerView(Context context, AdOptions ad) {
        super(context);
        this.ad = ad;
        MediaInfo skipConfig = ad.getSkipConfig();
        // E.g. a timed duration of 5 gives onProgress 1 to 5, then onFinish and onEnded after the
        // fifth second.
        total = skipConfig != null && skipConfig.isTimed() ? skipConfig.getDuration() : 0;
        handler = new Handler(context.getMainLooper());
        resizeToFit();
        webView = new EndCardWebView(context, ad, EndCardWebView.CardType.PLAYABLE, AdOptions.SourceType.HTML);
        webView.setListener(new EndCardWebView.PageCallback() {
            @Override
            public void onPageFinished(String url) {
                // The page may report finished more than once; only the first starts the count.
                if (started) return;
                started = true;
                if (listener != null) listener.onStart();
                HandlerUtils.postDelayed(handler, tick, 1000);
            }

            /**
             * A page that can't load ends the playable unfinished; later errors don't stop it.
             */
            @Override
            public void onError(String url) {
                if (started) return;
                started = true;
                // Marked ended so a later resume never starts ticking.
                ended = true;
                if (listener != null) listener.onEnded();
            }

            /**
             * Presses are play; only a link they lead to is a click.
             */
            @Override
            public void onUrlClicked(String url) {
                if (url != null && listener != null) listener.onClick();
            }
        });
        addView(webView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    public void setListener(HtmlPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the page until it has started, then only resumes.
     */
    public void play() {
        if (started) {
            resume();
        } else {
            webView.loadContent();
        }
    }

    public void pause() {
        HandlerUtils.removeCallbacks(handler, tick);
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
        if (started && !ended) {
            // Removed first, so resuming while running keeps one tick queued rather than counting
            // two per second.
            HandlerUtils.removeCallbacks(handler, tick);
            HandlerUtils.postDelayed(handler, tick, 1000);
        }
    }

    public void resizeToFit() {
        setLayoutParams(new FrameLayout.LayoutParams(ad.getWidth(), ad.getHeight(), Gravity.CENTER));
    }

    /**
     * The player cannot be used after this.
     */
    public void release() {
        // Removed before the handler is dropped, since a queued tick would post through it.
        HandlerUtils.removeCallbacks(handler, tick);
        webView.destroy();
        removeAllViews();
        handler = null;
        listener = null;
        ad = null;
    }

    protected interface HtmlPlayerListener {

        void onProgress(int elapsed, int total);

        void onStart();

        void onFinish();

        void onEnded();

        void onClick();
    }
}
