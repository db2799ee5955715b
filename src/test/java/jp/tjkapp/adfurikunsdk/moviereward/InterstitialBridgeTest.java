/*
 * Drives the Cocos interstitial bridge through a full prepare, play and close for four app ids
 * served by the local AdServer. Two networks, keys 6016 and 6000, are each used once as
 * interstitial and once as rewarded; an id becomes rewarded when it is first registered with the
 * SDK as REWARD. Each round checks the callbacks in CocosEngine's call log and the /finish and
 * /impression reports the server received. It then pauses and destroys the bridge, and the next
 * round resumes it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.adInfo;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.detail;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import com.c.event.NewProcess;
import standin.engine.CocosEngine;
import standin.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBridgeTest {
	private static final String FAN = detail("6016", "\"placement_id\":\"P1\"");
	private static final String APPLOVIN = detail("6000", "\"zone_id\":\"Z1\"");

	private AdServer server;
	private ActivityController<Activity> controller;
	private AdfurikunInterstitialActivityBridge bridge;

	@Before
	public void setUp() throws Exception {
		// Ids starting with i and with r map to the same two network details; only the ad type
		// given to addAppId tells them apart.
		server = new AdServer("{\"i6016\":" + adInfo(1, FAN) + ",\"i6000\":" + adInfo(1, APPLOVIN)
				+ ",\"r6016\":" + adInfo(1, FAN) + ",\"r6000\":" + adInfo(1, APPLOVIN) + "}");
		CocosEngine.clear();
		controller = Robolectric.buildActivity(Activity.class).create().start();
		server.register(controller.get());
		NewProcess.start(controller.get());
		bridge = new AdfurikunInterstitialActivityBridge(controller.get());
		bridge.onStart();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void playsEachNetworkAsInterstitialAndRewarded() {
		for (String appId : new String[] {"i6016", "i6000", "r6016", "r6000"}) {
			if (appId.startsWith("r")) {
				AdfurikunSdk.init(controller.get());
				AdfurikunSdk.addAppId(appId, AdfurikunMovieType.AdType.REWARD);
			}
			AdfurikunInterstitialActivityBridge.initializeWithAppID(appId);
			controller.resume();
			bridge.onResume();
			waitFor(() -> CocosEngine.calls().contains("interstitial.onPrepareSuccess(" + appId + ")"));
			assertTrue(AdfurikunInterstitialActivityBridge.isPrepared(appId));
			AdfurikunInterstitialActivityBridge.play(appId);
			waitFor(() -> CocosEngine.calls().contains("interstitial.onAdClose(" + appId + ")"));
			// Only the first four calls are compared, since more may follow. The second argument
			// of onStartPlaying is the network key, for example 6016 for r6016.
			assertEquals(Arrays.asList("interstitial.onPrepareSuccess(" + appId + ")",
					"interstitial.onStartPlaying(" + appId + ", " + appId.substring(1) + ")",
					"interstitial.onFinishedPlaying(" + appId + ")",
					"interstitial.onAdClose(" + appId + ")"), calls("interstitial.", appId).subList(0, 4));
			// Each report is sent on a thread of its own
			waitFor(() -> reports("/finish", appId) == 1 && reports("/impression", appId) == 1);
			controller.pause();
			bridge.onPause();
			bridge.onDestroy();
		}
	}

	private List<String> calls(String prefix, String appId) {
		// Matching "(" plus the id keeps, for example, i6016 from matching calls made for r6016.
		return CocosEngine.calls().stream().filter(c -> c.startsWith(prefix) && c.contains("(" + appId))
				.collect(Collectors.toList());
	}

	private long reports(String path, String appId) {
		// Counts only requests whose query names this app id, so reports from earlier rounds on
		// other ids are not counted.
		return server.requests(path).stream().filter(r -> r.query.contains("app_id=" + appId)).count();
	}
}
