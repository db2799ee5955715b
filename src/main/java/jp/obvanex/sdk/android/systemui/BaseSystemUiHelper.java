package jp.obvanex.sdk.android.systemui;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system UI of an activity's view; get one with getInstance.
 */
public abstract class BaseSystemUiHelper {

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }

    protected final Activity activity;
    protected final View view;
    /**
     * The bits passed to getInstance, kept unchanged for the subclass.
     */
    protected final int flags;
    /**
     * Null until setCallback is called.
     */
    protected OnVisibilityChangeListener callback;

    protected BaseSystemUiHelper(Activity activity, View view, int flags) {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    /**
     * flags: bit 2 hides the status bar too, bit 2 or 4 the navigation bar.
     */
    public static BaseSystemUiHelper getInstance(Activity activity, View view, int flags) {
        // Always a SystemUiVisibilityHelper; callers hold only this base type.
        return new SystemUiVisibilityHelper(activity, view, flags);
    }

    public void setCallback(OnVisibilityChangeListener callback) {
        this.callback = callback;
    }

    public abstract void attachListener();

    public abstract void setImmersiveMode();

    public abstract void setNormalMode();
}
