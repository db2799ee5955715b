/*
 * Drives the Cocos native bridge end to end against the local AdServer. A FAN video ad and an HTML
 * tag ad rendered in a WebView are loaded, placed in the bridge's shared FrameLayout, shown and
 * played. Their callbacks in CocosEngine's log and their reports on the server are checked. The
 * WebView client is driven by hand with adf_callback URLs and a landing page URL to signal content
 * and a click. Further tests call the bridge from a game thread and rebuild it for a new activity;
 * tearDown destroys whichever bridge is current.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.adInfo;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.detail;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge;
import com.c.event.NewProcess;
import standin.engine.CocosEngine;
import standin.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
	private AdServer server;
	private Activity activity;
	private AdfurikunNativeActivityBridge bridge;

	@Before
	public void setUp() throws Exception {
		// The replacement adds an html field holding an img tag after the detail's nested object,
		// giving the 8999 network its markup.
		String tag = detail("8999", "").replace("}}", "},\"html\":\"<img src='https://example.com/a.png'>\"}");
		// g6016 carries the same FAN detail as n6016 but is used only by the game-thread test, so
		// that test starts from an id that no other step has touched.
		server = new AdServer("{\"n6016\":" + adInfo(1, detail("6016", "\"placement_id\":\"N1\""))
				+ ",\"g6016\":" + adInfo(1, detail("6016", "\"placement_id\":\"N1\""))
				+ ",\"n8999\":" + adInfo(1, tag) + "}");
		CocosEngine.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.register(activity);
		NewProcess.start(activity);
		bridge = new AdfurikunNativeActivityBridge(activity);
		bridge.onResume();
	}

	@After
	public void tearDown() {
		bridge.onDestroy();
		server.stop();
	}

	@Test
	public void fanAdPlaysInTheSharedLayout() {
		View adView = loadAndShow("n6016");
		waitFor(() -> CocosEngine.calls().contains("native.onNativeMovieAdViewPlayFinish(n6016, false)"));
		assertTrue(CocosEngine.calls().contains("native.onNativeMovieAdViewPlayStart(n6016)"));
		waitFor(() -> server.requests("/finish").size() == 1);

		// A second load shows and plays a new ad.
		show("n6016");
		waitFor(() -> count("native.onNativeMovieAdViewPlayStart(n6016)") == 2);

		AdfurikunNativeActivityBridge.disableAd("n6016");
		waitFor(() -> adView.getParent() == null);
		assertEquals(View.INVISIBLE, AdfurikunNativeActivityBridge.mFrameLayout.getVisibility());
	}

	@Test
	public void tagAdReportsRenderViewableImpressionAndClick() {
		ViewGroup adView = (ViewGroup) loadAndShow("n8999");
		waitFor(() -> findWebView(adView) != null);
		WebView webView = findWebView(adView);
		// The have_content callback URL is what starts play and sends the impression.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "adf_callback/have_content");
		waitFor(() -> CocosEngine.calls().contains("native.onNativeMovieAdViewPlayStart(n8999)"));
		waitFor(() -> server.requests("/impression").size() == 1);
		// Loading the landing page URL counts as a click: play finishes without a skip and /click
		// is sent.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/lp");
		waitFor(() -> CocosEngine.calls().contains("native.onNativeMovieAdViewPlayFinish(n8999, false)"));
		waitFor(() -> server.requests("/click").size() == 1);

		// After the released tag view, the next load builds one of its own.
		AdfurikunNativeActivityBridge.disableAd("n8999");
		ViewGroup next = (ViewGroup) show("n8999");
		// Waits for a WebView other than the released one.
		waitFor(() -> findWebView(next) != null && findWebView(next) != webView);
		shadowOf(findWebView(next)).getWebViewClient().shouldOverrideUrlLoading(findWebView(next), "adf_callback/have_content");
		waitFor(() -> count("native.onNativeMovieAdViewPlayStart(n8999)") == 2);
	}

	@Test
	public void tagWithoutContentFailsThePlay() {
		ViewGroup adView = (ViewGroup) loadAndShow("n8999");
		waitFor(() -> findWebView(adView) != null);
		WebView webView = findWebView(adView);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "adf_callback/no_content");
		// no_content fails the play with code 2.
		waitFor(() -> CocosEngine.calls().contains("native.onNativeMovieAdViewPlayFail(n8999, 2)"));
	}

	@Test
	public void gameThreadCallsRightAfterInitReachTheAd() throws Exception {
		// Both calls run back to back on a plain thread that has no looper, as a game thread would
		// make them.
		Thread game = new Thread(() -> {
			AdfurikunNativeActivityBridge.initializeWithAppID("g6016", 0, 0, 300, 150);
			AdfurikunNativeActivityBridge.load("g6016");
		});
		game.start();
		// join makes sure both calls have returned before the test waits for the load callback.
		game.join();
		waitFor(() -> CocosEngine.calls().contains("native.onNativeMovieAdViewLoadFinish(g6016)"));
	}

	@Test
	public void aNewActivityAfterADestroyGetsALayoutOfItsOwn() {
		AdfurikunNativeActivityBridge.initializeWithAppID("n6016", 0, 0, 300, 150);
		// After onDestroy the bridge is built again for a new activity, and the shared layout must
		// then belong to that activity rather than the destroyed one.
		bridge.onDestroy();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		// The field is replaced so that tearDown destroys the new bridge.
		bridge = new AdfurikunNativeActivityBridge(next);
		assertSame(next, AdfurikunNativeActivityBridge.mFrameLayout.getContext());
	}

	/** Loads, places at (10, 20) 300x150 and shows the ad; returns the ad's player view. */
	private View loadAndShow(String appId) {
		AdfurikunNativeActivityBridge.initializeWithAppID(appId, 0, 0, 300, 150);
		// show does the loading and placing; the 300 by 150 frame at 0, 0 given here is later
		// overridden by setFrame.
		return show(appId);
	}

	/** Loads, places and shows the ad of an app id already initialised. */
	private View show(String appId) {
		String loadFinish = "native.onNativeMovieAdViewLoadFinish(" + appId + ")";
		// Counting the finished loads first lets a repeated show wait for one more load rather
		// than match one already in the log.
		long loads = count(loadFinish);
		AdfurikunNativeActivityBridge.load(appId);
		waitFor(() -> count(loadFinish) == loads + 1);
		AdfurikunNativeActivityBridge.setFrame(appId, 10, 20, 300, 150);
		AdfurikunNativeActivityBridge.showAd(appId);
		FrameLayout layout = AdfurikunNativeActivityBridge.mFrameLayout;
		// showAd's work reaches the layout later, so its visibility is polled.
		waitFor(() -> layout.getVisibility() == View.VISIBLE);
		// The ad's view is the shared layout's last child.
		View adView = layout.getChildAt(layout.getChildCount() - 1);
		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(View.VISIBLE, layout.getVisibility());
		// setFrame's values arrive unscaled: the position as the layout's margins and the size on
		// the ad view.
		assertEquals(10, frame.leftMargin);
		assertEquals(20, frame.topMargin);
		assertEquals(300, adView.getLayoutParams().width);
		assertEquals(150, adView.getLayoutParams().height);
		return adView;
	}

	private static long count(String call) {
		// Counts only exact matches, so calls with other arguments are not counted.
		return CocosEngine.calls().stream().filter(call::equals).count();
	}

	private static WebView findWebView(View view) {
		// Searches depth-first in child order and returns the first WebView found, or null if
		// there is none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
