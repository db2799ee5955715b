/*
 * Switches a view between a normal and an immersive system UI state and reports each change to a
 * callback. The constructor builds both flag sets, and the trigger mask, from the base class's
 * flags. setImmersiveMode and setNormalMode apply those flag sets directly. Once attachListener
 * has registered the listener, every system visibility change either reports the UI as hidden or
 * reapplies the visible flags and reports it as shown. On API level 15 and below, the listener
 * also hides or shows the action bar and the window's fullscreen flag itself.
 */
package jp.obvanex.sdk.android.systemui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * for android 3.0 ~
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiVisibilityHelper extends BaseSystemUiHelper {
    /**
     * Mirrors the last state reported to the callback; it starts true because no hidden state has
     * been seen yet.
     */
    private boolean systemUiVisible = true;
    /**
     * Receives the full visibility bit set on each change, so one listener handles both
     * directions.
     */
    private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {

        @Override
        public void onSystemUiVisibilityChange(int flags) {
            // The UI counts as hidden when any bit in triggerMask is set, which is low profile
            // alone or also hide-navigation; a change that clears all of them takes the else
            // branch.
            if ((flags & triggerMask) != 0) {
                // On these older levels the action bar and window fullscreen flag are toggled by
                // hand together with the view flags.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                    if (activity.getActionBar() != null) {
                        activity.getActionBar().hide();
                    }

                    activity.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                callback.onVisibilityChanged(false);
                systemUiVisible = false;
            } else {

                // Reapplies the stored visible set because setSystemUiVisibility replaces the
                // whole value, which keeps the layout flags chosen in the constructor.
                view.setSystemUiVisibility(visibleFlags);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    if (activity.getActionBar() != null) {
                        activity.getActionBar().show();
                    }
                    // A mask of FLAG_FULLSCREEN with a value of 0 clears only that window flag and
                    // leaves the others unchanged.
                    activity.getWindow().setFlags(0,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                callback.onVisibilityChanged(true);
                systemUiVisible = true;
            }
        }
    };
    /**
     * Applied in normal mode and after each change back to visible; with no bits from flags set it
     * stays 0.
     */
    private int visibleFlags = 0;
    /**
     * Always includes low profile, so immersive mode always sets at least one trigger bit.
     */
    private int immersiveFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private int triggerMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    @SuppressWarnings("deprecation")
    protected SystemUiVisibilityHelper(Activity activity, View view, int flags) {
        super(activity, view, flags);

        // Bit 2 of flags adds the fullscreen layout and hiding flags. For example, flags = 2 also
        // passes the next check because 2 & 6 = 2.
        if ((this.flags & 2) != 0) {
            visibleFlags = visibleFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            immersiveFlags = immersiveFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Any of bits 2 or 4 adds the navigation flags, so flags = 4 gets only these and flags = 6
        // gets both blocks.
        if ((this.flags & 6) != 0) {
            visibleFlags = visibleFlags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            immersiveFlags = immersiveFlags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            // Adding hide-navigation to the trigger mask lets a navigation-only hidden state count
            // as hidden too.
            triggerMask = triggerMask | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void attachListener() {
        // The visibility listener runs only after this call registers it.
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public void setImmersiveMode() {
        view.setSystemUiVisibility(immersiveFlags);
    }

    @Override
    public void setNormalMode() {
        view.setSystemUiVisibility(visibleFlags);
    }
}
