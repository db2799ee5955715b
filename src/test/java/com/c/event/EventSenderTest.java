/*
 * Tests the EventSender singleton, which takes event URLs into a queue and sends them on a looper
 * of its own, against a local HttpServer. The server records each request as method, URI and body,
 * and answers with the status the test sets. The listener records each start, finish and retry in
 * heard, and tests read them in order with timeouts. The sender's looper is reached through
 * NewProcess.field and run by hand with shadow idles, so backoff delays pass without real waiting.
 * A test takes the network away by setting the active network info to null and gives it back from
 * the saved value.
 */
package com.c.event;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.adlib.util.EventStore;
import com.adlib.util.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {

    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    /**
     * Read on the server's thread, so the tests' changes to it have to be volatile.
     */
    private volatile int status = 200;
    /**
     * When set, the listener takes the network away as a send starts, so the send fails before any
     * request goes out.
     */
    private volatile boolean offlineOnStart;
    /**
     * When set, the server takes the network away while it answers, so the failure comes back
     * while offline.
     */
    private volatile boolean offlineOnAnswer;
    /**
     * While holdAnswer is set, the server waits on this latch, for at most 10 s, before it
     * answers, which keeps a request in flight.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    private volatile boolean holdAnswer;
    private HttpServer server;
    private String base;
    private Application app;
    private ConnectivityManager cm;
    private NetworkInfo network;
    private Looper looper;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the one it picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            if (offlineOnAnswer)
                shadowOf(cm).setActiveNetworkInfo(null);
            try {
                if (holdAnswer)
                    answer.await(10, SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the status with no body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that tests can bring the network back after taking it away.
        network = cm.getActiveNetworkInfo();
        // The singleton outlives a test: drop its queued work and take a store of this test's app
        newProcess();
        EventSender.reset();
        EventSender.setListener(new EventSender.EventListener() {
            public void onStartEvent(String url) {
                heard.add("start " + url);
                if (offlineOnStart)
                    shadowOf(cm).setActiveNetworkInfo(null);
            }

            public void onFinishEvent(String url, boolean isSuccess) {
                heard.add("finish " + url + " " + isSuccess);
            }

            public void onRetryEvent(String url, int count) {
                heard.add("retry " + url + " " + count);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void newProcess() throws Exception {
        NewProcess.start(app);
        // The looper of the sender's handler; tests idle it and read when its next task is due.
        looper = ((Handler) field("handler", false, null)).getLooper();
    }

    private static Object field(String name, boolean set, Object value) throws Exception {
        return NewProcess.field(name, set, value);
    }

    private String heard() throws InterruptedException {
        // Waits up to 10 s and gives null on timeout, so a missing event fails its assert and the
        // test does not hang.
        return heard.poll(10, SECONDS);
    }

    private String request() throws InterruptedException {
        return requests.poll(10, SECONDS);
    }

    // Waits for the sender's thread to schedule its next task and returns how far ahead it is
    private long scheduledIn() throws InterruptedException {
        long in = 0;
        for (int i = 0; i < 1000 && in <= 0; i++) {
            Thread.sleep(10);
            in = shadowOf(looper).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        }
        return in;
    }

    // Waits until 3 s have passed since the sender's last attempt, on its own clock, then runs
    // what was put off until then
    private void waitOutRepeatWindow() throws Exception {
        long attempt = (Long) field("lastSendTime", false, null);
        // lastSendTime is compared with wall-clock time because that is the clock the sender uses;
        // the looper's idleFor then runs the task it put off on its own paused clock.
        while (System.currentTimeMillis() < attempt + 3000)
            Thread.sleep(10);
        shadowOf(looper).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void sendEventReachesServerWithPlaceholdersFilled() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Tel Co");
        String url = base + "/e?t=__SDK_TIME__&os=__OS__&v=__OS_VERSION__&m=__MODEL__&mk=__MAKER__&hw=__HARDWARE_VERSION__"
                + "&l=__LANGUAGE__&c=__COUNTRY__&dt=__DEVICE_TYPE__&ct=__CONNECTION_TYPE__&cr=__CARRIER_NAME__"
                + "&b=__APP_BUNDLE__&ua=__USER_AGENT__&ifa=__IFA__";
        long before = System.currentTimeMillis() / 1000;
        EventSender.sendEvent(url);

        String got = request();
        // The seconds value is pulled out of the request, because it can only be checked to lie
        // within the window around the send.
        long t = Long.parseLong(got.replaceAll(".*\\?t=(\\d+).*", "$1"));
        assertTrue(t >= before && t <= System.currentTimeMillis() / 1000);
        String filled = "/e?t=" + t + "&os=android&v=15&m=robolectric&mk=robolectric&hw=1&l=en&c=US&dt=4&ct=3"
                + "&cr=Tel+Co&b=" + app.getPackageName() + "&ua=&ifa=";
        assertEquals("GET " + filled, got);
        assertEquals("start " + base + filled, heard());
        // The listener's URL has a space where the request had a plus sign from encoding.
        assertEquals("finish " + base + filled.replace('+', ' ') + " true", heard());
    }

    @Test
    public void paramsAndPostBodyAreSentInQueueOrder() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The slash is percent-encoded as %2F when it is put in place of the placeholder.
        params.put("__ID__", "x/y");
        EventSender.initWithMethod(app, "POST");
        EventSender.sendEventWithParams(base + "/p?id=__ID__&os=__OS__", params);
        EventSender.sendPostEvent(base + "/post?os=__OS__", new JSONObject().put("k", "v"));
        EventSender.sendEvent(base + "/get");

        // Only sendPostEvent goes out as POST with its JSON body, even though the sender was set
        // up with POST.
        assertEquals("GET /p?id=x%2Fy&os=android", request());
        assertEquals("POST /post?os=android {\"k\":\"v\"}", request());
        assertEquals("GET /get", request());
        String last;
        // Other events' start and finish entries are skipped until the finish of /get is found.
        do {
            last = heard();
        } while (last != null && !last.startsWith("finish " + base + "/get"));
        assertEquals("finish " + base + "/get true", last);
    }

    @Test
    public void failedRequestIsRetriedWithBackoffThenDropped() throws Exception {
        status = 500;
        String url = base + "/fail";
        EventSender.sendEvent(url);
        for (int n = 1; n <= 5; n++) {
            assertEquals("start " + url, heard());
            assertEquals("GET /fail", request());
            // Retry n comes after (n - 1)² × 30000 ms: 0, 30000, 120000, 270000 and 480000 for n =
            // 1 to 5.
            long backoff = (n - 1) * (n - 1) * 30000L;
            if (backoff > 0) {
                assertEquals(backoff, scheduledIn());
                shadowOf(looper).idleFor(Duration.ofMillis(backoff));
            }
            assertEquals("retry " + url + " " + n, heard());
        }
        assertEquals("start " + url, heard());
        assertEquals("finish " + url + " false", heard());
        // The sixth attempt fails with no retry: the event is dropped, the store is empty, and the
        // saved retry count is back to 0.
        shadowOf(looper).idle();
        assertEquals("GET /fail", request());
        assertNull(requests.poll());
        assertEquals(0, EventStore.getInstance("event", app).size());
        assertEquals(0, PrefUtils.getInt(app, "GlossomAdsLibrary", "eventRetry", -1));
    }

    @Test
    public void queuedEventsSurviveANewProcessAndItsPendingRetry() throws Exception {
        EventSender.pause();
        EventSender.sendEvent(base + "/a");
        EventSender.sendEvent(base + "/b");
        shadowOf(looper).idle();
        assertNull(heard.poll());

        EventStore fresh = EventStore.getInstance("event", app);
        // While paused, both events wait in the persisted store in the order they were sent.
        assertEquals(2, fresh.size());
        assertEquals(base + "/a", fresh.peek().getString("url"));

        // The last run stopped after one retry: the new one retries the head event
        PrefUtils.putInt(app, "GlossomAdsLibrary", "eventRetry", 1);
        newProcess();
        EventSender.resume();
        // The saved count of 1 makes the next retry number 2, due after (2 - 1)² × 30000 = 30000
        // ms.
        assertEquals(30000, scheduledIn());
        shadowOf(looper).idleFor(Duration.ofSeconds(30));
        assertEquals("retry " + base + "/a 2", heard());
        assertEquals("start " + base + "/a", heard());
        assertEquals("finish " + base + "/a true", heard());
        assertEquals("start " + base + "/b", heard());
        assertEquals("finish " + base + "/b true", heard());
        shadowOf(looper).idle();
        assertEquals("GET /a", request());
        assertEquals("GET /b", request());
        assertEquals(0, EventStore.getInstance("event", app).size() + requests.size());
    }

    @Test
    public void pauseHoldsSendsAndRetriesUntilResume() throws Exception {
        EventSender.pause();
        EventSender.sendEvent(base + "/a");
        shadowOf(looper).idle();
        assertNull(heard.poll());
        EventSender.resume();
        assertEquals("GET /a", request());
        assertEquals("start " + base + "/a", heard());
        assertEquals("finish " + base + "/a true", heard());

        status = 500;
        EventSender.sendEvent(base + "/b");
        // These two reads skip the start entries of the first send and of the immediate first
        // retry.
        heard();
        assertEquals("retry " + base + "/b 1", heard());
        heard();
        assertEquals(30000, scheduledIn());
        // A resume while the retry waits leaves it the only one
        EventSender.resume();
        EventSender.pause();
        shadowOf(looper).idleFor(Duration.ofSeconds(30));
        // Paused, the retry due at 30 s does not run: the only requests are the two /b sends.
        assertEquals(2, requests.size());
        assertNull(heard.poll());
        // A pending retry goes on with the next backoff
        status = 200;
        EventSender.resume();
        // 120000 is (3 - 1)² × 30000, the wait before retry 3.
        assertEquals(120000, scheduledIn());
        shadowOf(looper).idleFor(Duration.ofSeconds(120));
        assertEquals("retry " + base + "/b 3", heard());
        assertEquals("start " + base + "/b", heard());
        assertEquals("finish " + base + "/b true", heard());
    }

    @Test
    public void repeatOfTheCurrentRequestWaitsThreeSeconds() throws Exception {
        offlineOnStart = true;
        EventSender.sendEvent(base + "/r");
        assertEquals("start " + base + "/r", heard());
        assertEquals("finish " + base + "/r false", heard());
        offlineOnStart = false;
        shadowOf(cm).setActiveNetworkInfo(network);

        // The task could not start: the send comes back after 1 s, within 3 s of the attempt
        assertEquals(1000, scheduledIn());
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        // Put off by up to 3 s, not sent
        long wait = scheduledIn();
        assertTrue(String.valueOf(wait), wait > 0 && wait <= 3000);
        assertNull(heard.poll());
        // Sent once 3 s have passed since the attempt, on the sender's clock
        waitOutRepeatWindow();
        assertEquals("GET /r", request());
        assertEquals("start " + base + "/r", heard());
        assertEquals("finish " + base + "/r true", heard());
    }

    @Test
    public void resumeWhileARequestIsInFlightDoesNotSendItAgain() throws Exception {
        holdAnswer = true;
        // The server holds its answer, so the pause and resume happen while the request is still
        // in flight.
        EventSender.sendEvent(base + "/slow");
        assertEquals("GET /slow", request());
        assertEquals("start " + base + "/slow", heard());
        EventSender.pause();
        EventSender.resume();
        waitOutRepeatWindow();
        assertNull(heard.poll());
        answer.countDown();
        assertEquals("finish " + base + "/slow true", heard());
        // A new event is sent after the finish, so the held request left the sender able to send.
        EventSender.sendEvent(base + "/next");
        assertEquals("GET /next", request());
        assertEquals("start " + base + "/next", heard());
    }

    @Test
    public void aRetryDueOrAFailureBackWhileOfflineLeavesTheEventToTheNextPost() throws Exception {
        status = 500;
        EventSender.sendEvent(base + "/a");
        assertEquals("start " + base + "/a", heard());
        assertEquals("retry " + base + "/a 1", heard());
        assertEquals("start " + base + "/a", heard());
        assertEquals(30000, scheduledIn());
        shadowOf(cm).setActiveNetworkInfo(null);
        // The retry falls due while offline, so it is not sent and /a stays in the queue.
        shadowOf(looper).idleFor(Duration.ofSeconds(30));
        assertLeftToTheNextPost("/a", "/b");

        status = 500;
        offlineOnAnswer = true;
        EventSender.sendEvent(base + "/c");
        assertEquals("start " + base + "/c", heard());
        // The failure comes back offline: no retry is scheduled and the send is no longer running
        for (int i = 0; i < 1000 && "RUNNING".equals(String.valueOf(field("state", false, null))); i++)
            Thread.sleep(10);
        assertEquals("IDLE", String.valueOf(field("state", false, null)));
        offlineOnAnswer = false;
        assertLeftToTheNextPost("/c", "/d");
    }

    // Back online, the next post sends the event left over, then its own
    private void assertLeftToTheNextPost(String left, String next) throws Exception {
        // Back online with status 200, the next post waits out the 3 s window after the last
        // attempt, then sends the event left over before its own.
        shadowOf(cm).setActiveNetworkInfo(network);
        status = 200;
        EventSender.sendEvent(base + next);
        waitOutRepeatWindow();
        assertEquals("start " + base + left, heard());
        assertEquals("finish " + base + left + " true", heard());
        assertEquals("start " + base + next, heard());
        assertEquals("finish " + base + next + " true", heard());
    }
}
