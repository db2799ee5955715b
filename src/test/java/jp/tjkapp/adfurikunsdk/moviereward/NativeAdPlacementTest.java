/*
 * Checks the Java API of AdfurikunMovieNativeAd and the frame arithmetic of the Cocos native
 * bridge against one FAN placement served as n6016. The first test loads and plays two ads through
 * the listeners. It then moves, aligns and widens the container, which it finds over the activity
 * by its tag. The second test feeds design coordinates to the bridge and compares the shared
 * layout's margins and the ad view's size with the decor view's size.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.adInfo;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.detail;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge;
import com.c.event.NewProcess;
import standin.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPlacementTest {
	private AdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new AdServer("{\"n6016\":" + adInfo(1, detail("6016", "\"placement_id\":\"N1\"")) + "}");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.register(activity);
		NewProcess.start(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void javaApiLoadsPlaysAndPlacesTheAd() {
		List<String> heard = new ArrayList<>();
		// 100 and 50 are the ad's size before density is applied; the frame checks below multiply
		// them by the display density.
		AdfurikunMovieNativeAd ad = new AdfurikunMovieNativeAd(activity, "n6016", 100, 50);
		ad.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadListener() {
			@Override
			public void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String appId) {
				heard.add("loaded " + appId);
			}

			@Override
			public void onNativeAdLoadError(AdfurikunMovieError error, String appId) {
				heard.add("error " + appId);
			}
		});
		ad.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoListener() {
			@Override
			public void onNativeAdViewPlayStart(String appId) {
				heard.add("start " + appId);
			}

			@Override
			public void onNativeAdViewPlayFinish(String appId, Boolean isSkip) {
				heard.add("finish " + appId + " " + isSkip);
			}

			@Override
			public void onNativeAdViewPlayFail(String appId, AdfurikunMovieError error) {
				heard.add("fail " + appId);
			}

			@Override
			public void onNativeAdViewClicked(String appId) {
				heard.add("click " + appId);
			}
		});
		ad.load();
		waitFor(ad::isPrepared);
		// The overlay position is used as given: the frame check expects 10 and 20 unscaled.
		ad.overlayOnActivity(10, 20);
		ad.play();
		waitFor(() -> heard.contains("finish n6016 false"));
		assertEquals("[loaded n6016, start n6016, finish n6016 false]", heard.toString());
		// The next load gets an ad of its own that plays as well.
		ad.load();
		waitFor(ad::isPrepared);
		ad.play();
		waitFor(() -> heard.size() == 6);
		// Entries 3 to 5 repeat the first three, so the second load reported its own load, start
		// and finish.
		assertEquals("[loaded n6016, start n6016, finish n6016 false]", heard.subList(3, 6).toString());

		float density = activity.getResources().getDisplayMetrics().density;
		int width = (int) (100 * density);
		int height = (int) (50 * density);
		assertArrayEquals(new int[] {10, 20, width, height}, frame());
		ad.move(5, 6);
		waitFor(() -> frame()[0] == 5);
		assertArrayEquals(new int[] {5, 6, width, height}, frame());

		int[] screen = com.ad.util.AppUtils.getDisplaySize(activity);
		// Gravity 1 centres the container horizontally and 2 puts it at the bottom. For example,
		// on a screen 1080 wide with a width of 200, the left margin is (1080 - 200) / 2 = 440.
		ad.setGravity(1, 2);
		waitFor(() -> frame()[1] == screen[1] - height);
		assertArrayEquals(new int[] {(screen[0] - width) / 2, screen[1] - height, width, height}, frame());
		// fitWidth(0) takes the full screen width at the top left and keeps the ratio: 200 by 100
		// on a screen 1080 wide becomes 1080 by 540.
		ad.fitWidth(0);
		waitFor(() -> frame()[2] == screen[0]);
		assertArrayEquals(new int[] {0, 0, screen[0], (int) (screen[0] * ((double) height / width))}, frame());

		ad.remove();
		// Once removed, the tagged container can no longer be found under the decor view.
		waitFor(() -> container() == null);
	}

	@Test
	public void bridgeFramesScaleTheDesignSizeToTheView() {
		AdfurikunNativeActivityBridge bridge = new AdfurikunNativeActivityBridge(activity);
		AdfurikunNativeActivityBridge.initializeWithAppID("n6016");
		View view = activity.getWindow().getDecorView();
		int w = view.getWidth();
		int h = view.getHeight();
		assertTrue(w > 0 && h > 0);

		// In a 640 by 1136 design, x 320 and width 320 give half the view width, and height 568
		// gives half its height. y 1136 yields a top margin of 0.
		AdfurikunNativeActivityBridge.setConvertFrame("n6016", 640, 1136, 320, 1136, 320, 568);
		assertArrayEquals(new int[] {(int) (w * 0.5f), 0, (int) (w * 0.5f), (int) (h * 0.5f)}, bridgeFrame());
		// 284 out of 1136 gives a quarter of the height at full width. The last argument 2 puts
		// the frame at the bottom and 1 centres it; for example, h of 1000 gives a height of 250
		// and a top of 375.
		AdfurikunNativeActivityBridge.setFitWidthFrame("n6016", 1136, 284, 2);
		assertArrayEquals(new int[] {0, h - (int) (h * 0.25f), w, (int) (h * 0.25f)}, bridgeFrame());
		AdfurikunNativeActivityBridge.setFitWidthFrame("n6016", 1136, 284, 1);
		assertArrayEquals(new int[] {0, (int) (h * 0.5 - (int) (h * 0.25f) * 0.5), w, (int) (h * 0.25f)}, bridgeFrame());
		// Horizontal gravity 2 puts the frame at the right edge and vertical gravity 0 at the top;
		// the next call, with 1 and 2, centres it horizontally at the bottom.
		AdfurikunNativeActivityBridge.setFrameGravity("n6016", 640, 1136, 320, 284, 2, 0);
		assertArrayEquals(new int[] {w - (int) (w * 0.5f), 0, (int) (w * 0.5f), (int) (h * 0.25f)}, bridgeFrame());
		AdfurikunNativeActivityBridge.setFrameGravity("n6016", 640, 1136, 320, 284, 1, 2);
		assertArrayEquals(new int[] {(int) (w * 0.5 - (int) (w * 0.5f) * 0.5), h - (int) (h * 0.25f), (int) (w * 0.5f), (int) (h * 0.25f)}, bridgeFrame());
		bridge.onDestroy();
	}

	/** Left, top, width and height of the ad's container over the activity. */
	private int[] frame() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container().getLayoutParams();
		return new int[] {params.leftMargin, params.topMargin, params.width, params.height};
	}

	private View container() {
		// The container carries this tag only for app n6016; the lookup yields null after remove.
		return activity.getWindow().getDecorView().findViewWithTag("AdfurikunMoiveNativeView_n6016");
	}

	/** Margins of the bridge's shared layout and the size of the ad view in it. */
	private int[] bridgeFrame() {
		waitFor(() -> true);
		FrameLayout layout = AdfurikunNativeActivityBridge.mFrameLayout;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
		// Takes the last child as the ad view, the same rule that show relies on in the bridge
		// test.
		View adView = layout.getChildAt(layout.getChildCount() - 1);
		return new int[] {params.leftMargin, params.topMargin, adView.getLayoutParams().width, adView.getLayoutParams().height};
	}
}
