package com.ad.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ad.util.AppUtils;

/**
 * A web page card (end card, clickable card or privacy card) with its buttons over it.
 */
class CardView extends FrameLayout {

    private AdOptions ad;
    private EndCardWebView.CardType cardType;
    private EndCardWebView webView;
    private CardListener listener;
    /**
     * Set when the page has finished loading, cleared by each load.
     */
    private boolean loaded = false;

    public CardView(Context context, AdOptions ad, EndCardWebView.CardType cardType) {
        super(context);
        this.ad = ad;
        this.cardType = cardType;
        // The card's own size comes from ad before the page view is added.
        resize();
        webView = new EndCardWebView(context, ad, cardType);
        webView.setListener(new EndCardWebView.PageCallback() {
            @Override
            public void onPageFinished(String url) {
                loaded = true;
            }

            /**
             * An error after the page has loaded is not the card's own: its url proved valid.
             */
            @Override
            public void onError(String url) {
                // loaded is read when the error arrives. After release the listener is null and
                // the error goes nowhere.
                if (listener != null) listener.onError(url, loaded);
            }

            @Override
            public void onUrlClicked(String url) {
                if (listener != null) listener.onClick(url);
            }
        });
        addView(webView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    /**
     * allowClose gives the end card its Close and Replay buttons, which end or restart the ad. A
     * clickable or privacy card always has a Close button, which returns to the ad. Without
     * supportScrolling the page does not scroll.
     */
    public void configure(boolean allowClose, boolean supportScrolling) {
        boolean endCard = EndCardWebView.CardType.END_CARD == cardType;
        // An end card gets Close only with allowClose; the other cards always get it.
        if (allowClose || !endCard) {
            // Each call to configure adds its buttons again, so calling it twice stacks them.
            addButton("Close", Color.DKGRAY, Gravity.TOP | Gravity.RIGHT).setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) listener.onClose();
                }
            });
        }
        if (allowClose && endCard) {
            addButton("Replay", Color.rgb(25, 118, 210), Gravity.TOP | Gravity.LEFT).setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) listener.onReplay();
                }
            });
        }
        webView.setVerticalScrollBarEnabled(supportScrolling);
        webView.setHorizontalScrollBarEnabled(supportScrolling);
        if (!supportScrolling) {
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Drags are consumed here; presses still reach the page.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Cleared first, so an error during this load reports validUrl as false.
        loaded = false;
        webView.loadContent();
    }

    public void show() {
        // Made visible, then resumed; hide runs the same steps in reverse.
        webView.setVisibility(VISIBLE);
        webView.onResume();
    }

    public void hide() {
        webView.onPause();
        webView.setVisibility(INVISIBLE);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The card takes the ad's current size.
     */
    public void resize() {
        // Call again when the ad's size changes. Not after release, since ad is null then.
        setLayoutParams(new FrameLayout.LayoutParams(ad.getWidth(), ad.getHeight(), Gravity.CENTER));
    }

    /**
     * The card cannot be used after this.
     */
    public void release() {
        // After this, page callbacks find no listener, and resize has no ad.
        webView.destroy();
        removeAllViews();
        listener = null;
        ad = null;
    }

    /**
     * A plain rounded button with a word on it.
     */
    private TextView addButton(String text, int color, int gravity) {
        // At density 2 the margin is 16 px, the padding 32 px by 16 px and the corner radius 32
        // px.
        int margin = (int) AppUtils.dpToPx(getContext(), 8);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(AppUtils.dpToPx(getContext(), 16));
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackground(shape);
        button.setPadding(margin * 2, margin, margin * 2, margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, gravity);
        params.setMargins(margin, margin, margin, margin);
        addView(button, params);
        return button;
    }

    protected interface CardListener {

        void onClose();

        /**
         * validUrl is true when the card's page had loaded, so the error is not the card's.
         */
        void onError(String url, boolean validUrl);

        /**
         * url is null for a press on the page, or the link the press led to.
         */
        void onClick(String url);

        void onReplay();
    }
}
