/*
 * Text label that shows the click overlay title in one ellipsized line on a black, white-bordered
 * background, placed in a corner of a frame layout. The constructor stores the margins, then
 * setupLabel styles the view and passes the screen width to fitMaxWidth when the context is an
 * Activity. Only then does it build the layout params, because fitMaxWidth may zero bottomMargin,
 * which buildLayoutParams reads.
 */
package com.ad.view;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ad.util.AppUtils;
import com.ad.view.OverlayInfo.OverlayCorner;

// Label that shows the click overlay's title.
class LabelView extends TextView {

    private Context context;

    private AdOptions ad;

    private int sideMargin;

    private int leftMargin;

    private int rightMargin;

    private int bottomMargin;

    public LabelView(Context context, AdOptions ad, int sideMargin, int leftMargin, int rightMargin, int bottomMargin) {
        super(context);
        this.context = context;
        this.ad = ad;
        this.sideMargin = sideMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        setupLabel();
    }

    private void setupLabel() {
        setText(ad.getClickConfig().getTitle());
        setTextColor(Color.WHITE);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLACK);
        shape.setStroke((int) AppUtils.dpToPx(context, 2), Color.WHITE);
        // setBackground exists only from API 16, so older versions use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(shape);
        } else {
            setBackgroundDrawable(shape);
        }

        if (context instanceof Activity) {
            int displayWidth = AppUtils.getScreenSize((Activity) context)[0];
            fitMaxWidth(displayWidth);
        }

        setLayoutParams(buildLayoutParams());
        int padding = (int) AppUtils.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);
    }

    private FrameLayout.LayoutParams buildLayoutParams() {
        int marginSize = (int) AppUtils.dpToPx(context, 5);
        FrameLayout.LayoutParams params;
        // Native types ignore the configured corner and always sit bottom-right with 5dp right and
        // bottom margins.
        if (AdOptions.AdType.NATIVE_AD_FLEX != ad.getAdView() && AdOptions.AdType.NATIVE_AD != ad.getAdView()) {
            switch (ad.getClickConfig().getPosition()) {
                case LEFT_BOTTOM:
                    params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM);
                    // With no horizontal gravity the label sits at the left. The bottom margin
                    // adds leftMargin too, e.g. 10 + 30 + 20 = 60px for a 10px base, leftMargin 30
                    // and bottomMargin 20.
                    params.setMargins(marginSize, params.topMargin, marginSize, leftMargin + marginSize + bottomMargin);
                    break;
                case LEFT_TOP:
                    params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT);
                    // Gravity.LEFT alone leaves the label at the top, pushed down by bottomMargin
                    // plus the base margin.
                    params.setMargins(marginSize, bottomMargin + marginSize, marginSize, params.bottomMargin);
                    break;
                case RIGHT_TOP:
                    params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT);
                    params.setMargins(marginSize, bottomMargin + marginSize, marginSize, params.bottomMargin);
                    break;
                case RIGHT_BOTTOM:
                // RIGHT_BOTTOM, UNDEFINED, FULL_SCREEN and any other value land here.
                default:
                    params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                    params.setMargins(marginSize, params.topMargin, marginSize, bottomMargin + marginSize);
                    break;
            }
        } else {
            params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(params.leftMargin, params.topMargin, marginSize, marginSize);
        }

        return params;
    }

    /**
     * fitMaxWidth needs ad and context, so it can't be called after this.
     */
    public void release() {
        ad = null;
        context = null;
    }

    public void fitMaxWidth(int displayWidth) {
        // Only reward and interstitial ads get a max width here.
        if (AdOptions.AdType.REWARD == ad.getAdView() || AdOptions.AdType.INTERSTITIAL == ad.getAdView()) {
            MediaInfo skipConfig = ad.getSkipConfig();
            OverlayCorner clickCorner = ad.getClickConfig().getPosition();
            if (OverlayCorner.RIGHT_BOTTOM == clickCorner) {
                // sideMargin goes through dpToPx, so it is in dp, while rightMargin below is used
                // as pixels.
                setMaxWidth(displayWidth - (int) AppUtils.dpToPx(context, 10) - (int) AppUtils.dpToPx(context, sideMargin));
            }
            if (skipConfig != null && skipConfig.isTimed()) {
                MediaInfo.MediaCorner skipCorner = skipConfig.getPosition();
                // When click and skip sit on opposite sides of the same edge, this later cap
                // overrides the first one.
                if ((OverlayCorner.LEFT_TOP == clickCorner && MediaInfo.MediaCorner.RIGHT_TOP == skipCorner) || (OverlayCorner.RIGHT_TOP == clickCorner && MediaInfo.MediaCorner.LEFT_TOP == skipCorner)
                        || (OverlayCorner.RIGHT_BOTTOM == clickCorner && MediaInfo.MediaCorner.LEFT_BOTTOM == skipCorner) || (OverlayCorner.LEFT_BOTTOM == clickCorner && MediaInfo.MediaCorner.RIGHT_BOTTOM == skipCorner)) {
                    setMaxWidth(displayWidth - rightMargin - (int) AppUtils.dpToPx(context, 10));
                }
                // Compares two enums by ordinal. Their first five constants share the same order,
                // so equal ordinals mean the same corner. Different corners remove the bottom
                // offset.
                if (clickCorner.ordinal() != skipCorner.ordinal()) {
                    bottomMargin = 0;
                }
            }
        }
    }

}
