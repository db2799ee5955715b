/*
 * Checks, for the flag bits 0, 2 and 4, which system UI visibility flags BaseSystemUiHelper sets
 * on a view in immersive mode and in normal mode. It also checks what the helper's callback hears
 * when the view reports visibility changes. Each case row holds the flag bits, the flags expected
 * after setImmersiveMode and the flags expected after setNormalMode.
 */
package jp.obvanex.sdk.android.systemui;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemUiVisibilityHelperTest {

    @Test
    public void flagBitsChooseTheFlagsAndChangesReachTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int layout = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // Normal mode keeps layout flags that immersive mode added: bits 2 keep both layout flags,
        // bits 4 keep only the navigation one, and bits 0 keep none.
        int[][] cases = {
                {0, SYSTEM_UI_FLAG_LOW_PROFILE, 0},
                {2, SYSTEM_UI_FLAG_LOW_PROFILE | layout | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION, layout},
                {4, SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_HIDE_NAVIGATION, SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION},
        };
        for (int[] c : cases) {
            // A new view for each case, so flags set in one case are not read in the next.
            View view = new View(activity);
            List<Boolean> heard = new ArrayList<>();
            BaseSystemUiHelper helper = BaseSystemUiHelper.getInstance(activity, view, c[0]);
            helper.setCallback(heard::add);
            // Without the listener the dispatched changes would not reach the callback, and heard
            // would stay empty.
            helper.attachListener();

            helper.setImmersiveMode();
            assertEquals(c[1], view.getSystemUiVisibility());
            view.dispatchSystemUiVisibilityChanged(c[1]);
            helper.setNormalMode();
            assertEquals(c[2], view.getSystemUiVisibility());
            view.dispatchSystemUiVisibilityChanged(0);
            // A hidden navigation bar alone counts as hidden only with bit 2 or 4.
            view.dispatchSystemUiVisibilityChanged(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // The callback hears false for the immersive flags and true for 0.
            assertEquals("flags " + c[0], List.of(false, true, c[0] == 0), heard);
            // Dispatching a change leaves the flags that normal mode set.
            assertEquals(c[2], view.getSystemUiVisibility());
        }
    }
}
