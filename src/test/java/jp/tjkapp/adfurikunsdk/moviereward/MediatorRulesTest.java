/*
 * Checks mediation rules against the local AdServer. These cover how ad info requests are retried
 * and when cached info is served, how load mode 2 waits for explicit loads, and how no-fill and
 * fill events are reported. They also cover how network failures reach the Cocos bridge, how
 * custom parameters are cut before they are reported, and how a network's weight is picked by
 * country. Each test starts from a new activity, a reset EventSender and an initialised SDK.
 * assertRequests moves the clock on and waits for queued events before it counts server requests.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.adInfo;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.detail;
import static jp.tjkapp.adfurikunsdk.moviereward.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adlib.util.EventStore;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import com.c.event.NewProcess;
import standin.engine.CocosEngine;
import standin.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MediatorRulesTest {
	private static final String APPLOVIN = detail("6000", "");

	private AdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The first argument of adInfo becomes the info's load_mode, as the replacement in the
		// custom parameter test shows: m1 loads in mode 1 and m2 in mode 2.
		server = new AdServer("{\"m1\":" + adInfo(1, APPLOVIN) + ",\"m2\":" + adInfo(2, APPLOVIN)
				+ ",\"fan\":" + adInfo(1, detail("6016", "\"placement_id\":\"P\"")) + "}");
		CocosEngine.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.register(activity);
		NewProcess.start(activity);
		AdfurikunSdk.init(activity);
	}

	@After
	public void tearDown() {
		// These static values are read by the network classes and outlive a test, so each is set
		// back to the value under which loads and plays succeed.
		AdSettings.standInError = null;
		AppLovinSdk.standInLoadErrorCode = 0;
		AppLovinSdk.standInPercentViewed = 100.0;
		for (String appId : new String[] {"m1", "m2", "fan"}) {
			// The ids are removed so that a later test does not find them still registered in the
			// SDK instance.
			AdfurikunSdk.removeAppId(appId);
		}
		server.stop();
	}

	@Test
	public void retriesWaitLongerThenTheCacheServesAfterThreeFailures() throws Exception {
		// The id gone has info only in the cache kept in these shared preferences; the server
		// knows no such id, so every request for it fails.
		activity.getSharedPreferences("adfurikun_adinfo", 0).edit().putString("gone", adInfo(1, APPLOVIN)).commit();
		MovieMediator mediator = new MovieMediator("gone", AdfurikunMovieType.AdType.INTERSTITIAL);
		assertNull(mediator.getAdInfoWithRetry());
		assertNull(mediator.getAdInfoWithRetry());
		assertNull(mediator.getAdInfoWithRetry());
		// Retries after 0, 30 and 120 seconds, each a request that fails.
		assertRequests("/adinfo", 1, 0);
		// The clock adds up: at 29 seconds the 30-second retry is still one second away, at 30 the
		// second request goes out, at 119 there are still two, and at 120 the third is sent.
		assertRequests("/adinfo", 1, 29);
		assertRequests("/adinfo", 2, 1);
		assertRequests("/adinfo", 2, 89);
		assertRequests("/adinfo", 3, 1);
		// After the third failed request the cached info is served and the retry count starts
		// again at 0.
		assertNotNull(mediator.getAdInfoWithRetry());
		assertEquals(0, mediator.retryCount);
		mediator.destroy();
	}

	@Test
	public void loadModeTwoStopsRefreshAndLoadsOnlyWhenAsked() throws Exception {
		AdfurikunSdk.addAppId("m2", AdfurikunMovieType.AdType.INTERSTITIAL);
		AdfurikunSdk.startLoading("m2");
		// With load mode 2 the info is fetched once, with no refresh after 30 seconds, and no ad
		// is looked up before load is called.
		assertRequests("/adinfo", 1, 0);
		assertRequests("/adinfo", 1, 30);
		assertTrue(server.requests("/event/ad_lookup").isEmpty());
		AdfurikunSdk.load("m2");
		waitFor(() -> AdfurikunSdk.isPrepared("m2"));
		waitFor(() -> server.requests("/event/ad_ready").size() == 1);
		assertEquals("[app_init, ad_lookup, ad_ready]", events().toString());
		// Each load prepares one more ad, also once the network's ad has been shown.
		AdfurikunSdk.play("m2");
		waitFor(() -> server.requests("/finish").size() == 1);
		AdfurikunSdk.load("m2");
		waitFor(() -> AdfurikunSdk.isPrepared("m2"));
		AdfurikunSdk.play("m2");
		waitFor(() -> server.requests("/finish").size() == 2);
	}

	@Test
	public void noFillIsReportedUntilAnAdIsReadyThenFillOnce() throws Exception {
		// With error code 204 every lookup for m1 ends in no fill until the code is cleared.
		AppLovinSdk.standInLoadErrorCode = 204;
		AdfurikunSdk.addAppId("m1", AdfurikunMovieType.AdType.INTERSTITIAL);
		AdfurikunSdk.startLoading("m1");
		// No nofill event is sent within the first 3 seconds; one has been sent by 6 seconds.
		assertRequests("/event/ad_nofill", 0, 3);
		assertRequests("/event/ad_nofill", 1, 3);
		AppLovinSdk.standInLoadErrorCode = 0;
		waitFor(() -> AdfurikunSdk.isPrepared("m1"));
		waitFor(() -> server.requests("/event/ad_fill").size() == 1);
		List<String> events = events();
		// The last no-fill comes before ready, and the first lookup comes before the first
		// no-fill.
		assertTrue(events.toString(), events.lastIndexOf("ad_nofill") < events.indexOf("ad_ready")
				&& events.indexOf("ad_lookup") < events.indexOf("ad_nofill"));
		// The ready event counts the lookups repeated until the network had an ad.
		JSONObject ready = new JSONObject(server.requests("/event/ad_ready").get(0).body);
		assertTrue(ready.getInt("retry_count") > 0);
		// Nine more seconds with an ad ready send no second fill event.
		assertRequests("/event/ad_fill", 1, 9);
		assertEquals("ad_fill", events().get(events().size() - 1));
	}

	@Test
	public void failingNetworksReachTheGameAsFailures() {
		AdfurikunInterstitialActivityBridge bridge = new AdfurikunInterstitialActivityBridge(activity);
		bridge.onResume();
		// FAN fails to load with error 1001, which the bridge passes on as a prepare failure with
		// code 0.
		AdSettings.standInError = new AdError(1001, "No Fill");
		AdfurikunInterstitialActivityBridge.initializeWithAppID("fan");
		waitFor(() -> CocosEngine.calls().contains("interstitial.onPrepareFailure(fan, 0)"));

		// An AppLovin ad viewed to only 50 percent counts as a failed play. The game hears
		// onFailedPlaying and onAdClose but not onFinishedPlaying, and a video_error event is
		// sent.
		AppLovinSdk.standInPercentViewed = 50.0;
		AdfurikunInterstitialActivityBridge.initializeWithAppID("m1");
		waitFor(() -> CocosEngine.calls().contains("interstitial.onPrepareSuccess(m1)"));
		AdfurikunInterstitialActivityBridge.play("m1");
		waitFor(() -> CocosEngine.calls().contains("interstitial.onAdClose(m1)"));
		assertTrue(CocosEngine.calls().contains("interstitial.onFailedPlaying(m1)"));
		assertFalse(CocosEngine.calls().contains("interstitial.onFinishedPlaying(m1)"));
		waitFor(() -> server.requests("/event/video_error").size() == 1);

		// The failed network loads at a later refresh; while loading is stopped it is not prepared.
		AdSettings.standInError = null;
		waitFor(() -> AdfurikunSdk.isPrepared("fan"));
		// While loading is stopped, isPrepared turns false; it turns true again only after
		// startLoading loads anew.
		AdfurikunSdk.stopLoading("fan");
		waitFor(() -> !AdfurikunSdk.isPrepared("fan"));
		AdfurikunSdk.startLoading("fan");
		waitFor(() -> AdfurikunSdk.isPrepared("fan"));
		bridge.onDestroy();
	}

	@Test
	public void customParametersAreCheckedCutAndCountedBeforeTheyAreReported() {
		AdfurikunSdk.addAppId("m1", AdfurikunMovieType.AdType.INTERSTITIAL);
		// The limits are set before startLoading, so the info that m1 loads carries them: keys of
		// up to 3 characters, values of up to 4, and at most 2 keys.
		server.setAdInfos("{\"m1\":" + adInfo(1, APPLOVIN).replace("{\"load_mode\":1", "{\"load_mode\":1,"
				+ "\"custom_max_key_length\":3,\"custom_max_value_length\":4,\"custom_max_key_num\":2") + "}");
		AdfurikunSdk.startLoading("m1");
		waitFor(() -> AdfurikunSdk.isPrepared("m1"));
		AdnetworkWorkerCommon worker = getMediator("m1").workers.get(0);
		Map<String, String> params = new LinkedHashMap<>();
		params.put("bad key", "1");
		params.put("abcd", "123456");
		params.put("ok", null);
		params.put("more", "x");
		worker.setParams(params);
		// abcd is cut to abc, 123456 is cut to 1234 and the null value becomes empty. "bad key"
		// and "more" are left out, which leaves the two keys the limit allows.
		assertEquals("{abc=1234, ok=}", worker.getParams().toString());
		worker.sendImpression();
		waitFor(() -> server.requests("/impression").size() == 1);
		// The kept parameters appear in the impression query in the order they were put, each as
		// key=value between ampersands.
		assertTrue(server.requests("/impression").get(0).query, server.requests("/impression").get(0).query.contains("&abc=1234&ok=&"));
	}

	@Test
	public void weightIsTheCurrentCountrysOrKeepsThePreviousOne() throws Exception {
		Locale locale = Locale.getDefault();
		MovieMediator mediator = new MovieMediator("w", AdfurikunMovieType.AdType.INTERSTITIAL);
		// JP has weight 7 and US a null weight.
		AdInfoDetail detail = AdInfoDetail.parse(new JSONObject("{\"adnetwork_key\":\"6000\",\"weight\":{\"JP\":7,\"US\":null}}"));
		AdnetworkWorker worker = new AdnetworkWorker_AppLovin();
		try {
			Locale.setDefault(Locale.JAPAN);
			worker.setup(detail, mediator);
			assertEquals(7, worker.weight);
			Locale.setDefault(Locale.US);
			// Under the US locale the null weight leaves the worker's weight at the 7 set before.
			worker.setup(detail, mediator);
			assertEquals(7, worker.weight);
			Locale.setDefault(Locale.FRANCE);
			// A detail that names the current country replaces the kept weight.
			worker.setup(AdInfoDetail.parse(new JSONObject("{\"adnetwork_key\":\"6000\",\"weight\":{\"FR\":3}}")), mediator);
			assertEquals(3, worker.weight);
		} finally {
			// The default locale is JVM-wide, so it is restored for later tests even when an
			// assertion fails.
			Locale.setDefault(locale);
			mediator.destroy();
		}
	}

	private static MovieMediator getMediator(String appId) {
		try {
			// Reads the SDK instance's private mediators map, keyed by app id; an id with no
			// mediator yields null.
			java.lang.reflect.Field field = AdfurikunSdk.class.getDeclaredField("mediators");
			field.setAccessible(true);
			return ((Map<String, MovieMediator>) field.get(AdfurikunSdk.getInstance())).get(appId);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Moves the clock on by the seconds, lets the SDK's threads run what is due and waits until
	 * the events they queued have reached the server, then checks the count of requests to the
	 * path.
	 */
	private void assertRequests(String path, int count, int seconds) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// The main looper was idled above, and loopers whose threads have ended, such as the
			// one NewProcess quit, are skipped.
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		EventStore queued = EventStore.getInstance("event", activity);
		// Waits at most 1000 times 10 ms, that is 10 seconds, for the event store to empty, then
		// asserts whether or not it has emptied.
		for (int i = 0; i < 1000 && queued.size() > 0; i++) {
			Thread.sleep(10);
		}
		// On failure the message lists every request the server received.
		assertEquals(server.requests().toString(), count, server.requests(path).size());
	}

	private List<String> events() {
		// Drops the first seven characters, "/event/", so only the event names remain, in the
		// order the server received them.
		return server.requests("/event/").stream().map(r -> r.path.substring(7)).collect(Collectors.toList());
	}
}
