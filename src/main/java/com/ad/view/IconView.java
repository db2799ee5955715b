/*
 * Image view that shows the end-card icon scaled to a 20dp square, centered in a transparent box
 * of two icons plus one margin (45dp), pinned bottom-left with 5dp margins. The constructor runs
 * setup, which builds the layout params before setting the bitmap. Only that step fills width and
 * height, so the getters read them afterwards.
 */
package com.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ad.util.AppUtils;

// Small icon shown in the bottom-left corner.
class IconView extends ImageView {

    private Context context;

    private AdOptions ad;

    private int width;

    private int height;

    public IconView(Context context, AdOptions ad) {
        super(context);
        this.context = context;
        this.ad = ad;
        setup();
    }

    private FrameLayout.LayoutParams buildLayoutParams() {
        int iconSize = (int) AppUtils.dpToPx(context, 20);
        int marginSize = (int) AppUtils.dpToPx(context, 5);
        // At density 2 the icon is 40px and the margin 10px, so the box is 90px square.
        width = iconSize * 2 + marginSize;
        height = iconSize * 2 + marginSize;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(marginSize, params.topMargin, params.rightMargin, marginSize);
        setScaleType(ScaleType.CENTER);
        return params;
    }

    private Bitmap buildIcon() {
        int iconSize = (int) AppUtils.dpToPx(context, 20);
        return Bitmap.createScaledBitmap(ad.getEndCardConfig().getIcon(), iconSize, iconSize, true);
    }

    public void setup() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(buildLayoutParams());
        setImageBitmap(buildIcon());
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    /**
     * Afterwards setup can't run again, since context and ad are null.
     */
    public void clear() {
        setImageBitmap(null);
        ad = null;
        context = null;
    }

}
