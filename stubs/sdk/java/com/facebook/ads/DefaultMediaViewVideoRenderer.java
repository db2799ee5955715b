// Stand-in for the Audience Network SDK, to build and run this project here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

// The video surface of a MediaView.
public class DefaultMediaViewVideoRenderer extends FrameLayout {

    public DefaultMediaViewVideoRenderer(Context context) {
        super(context);
    }
}
