// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

// Shows a plain placeholder; once in a window and shown it plays: onPlay, then onComplete.
public class MediaView extends RelativeLayout {

    private static final long PLAY_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaViewListener listener;

    private boolean started = false;

    private boolean completed = false;

    private final Runnable complete = () -> {
        completed = true;
        if (listener != null) {
            listener.onComplete(this);
        }
    };

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setVideoRenderer(DefaultMediaViewVideoRenderer renderer) {
        removeAllViews();
        addView(renderer);
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void playIfShown() {
        if (started || !isShown()) {
            return;
        }
        started = true;
        handler.post(() -> {
            if (listener != null) {
                listener.onPlay(this);
            }
        });
        // Completion here comes from a fixed 3-second timer, while the SDK reports it when the
        // ad's own video ends.
        handler.postDelayed(complete, PLAY_MILLIS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        playIfShown();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        playIfShown();
    }

    // Taken off screen before the end, the video plays again from the start when shown again.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!completed) {
            handler.removeCallbacksAndMessages(null);
            started = false;
        }
    }
}
