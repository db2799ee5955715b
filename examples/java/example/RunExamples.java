/*
 * Runs the examples under Robolectric, with the ad server stand-in serving examples/adinfo.json and
 * the cocos engine stand-in recording the bridges' native calls. It plays the game's side and the
 * app's user step by step, moving the main looper (and its clock) until each answer comes back,
 * and prints every callback, native call and request to the ad server.
 *
 *   mvn -q -B test -Dtest=RunExamples -Dsurefire.failIfNoSpecifiedTests=false
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge;
import standin.engine.CocosEngine;
import standin.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RunExamples {
    private AdServer server;
    private int printedCalls;
    private int printedRequests;

    @Test
    public void run() throws Exception {
        // The path is relative to the working directory, so run it from the project root.
        server = new AdServer(new String(Files.readAllBytes(Paths.get("examples/adinfo.json")), StandardCharsets.UTF_8));
        // As the app's manifest meta-data would
        server.register(RuntimeEnvironment.getApplication());
        // The server is stopped even when an until gives up and throws.
        try {
            cocosGame();
            app();
        } finally {
            server.stop();
        }
    }

    private void cocosGame() {
        section("Interstitial and rewarded ads through the cocos bridge");
        ActivityController<CocosHostActivity> host = Robolectric.buildActivity(CocosHostActivity.class).setup();
        for (String appId : new String[] {"interstitial_6016", "interstitial_6000", "reward_6016", "reward_6000"}) {
            // Captured before init and load, so a callback arriving during those calls counts and
            // one from an earlier app id does not.
            BooleanSupplier prepared = called("interstitial.onPrepareSuccess(" + appId + ")");
            if (appId.startsWith("reward")) {
                CocosGame.initReward(appId);
            } else {
                CocosGame.initInterstitial(appId);
            }
            CocosGame.load(appId);
            until(prepared);
            CocosGame.isPrepared(appId);
            // Captured before play, for the same reason.
            BooleanSupplier closed = called("interstitial.onAdClose(" + appId + ")");
            CocosGame.play(appId);
            until(closed);
            // The finish report can reach the server after onAdClose, so the next app id waits for
            // it.
            until(requested("/finish", appId));
        }
        // Pausing stops loading and resuming starts it; destroying removes the app id, and the
        // next activity's bridge initialises it again
        host.pause().resume();
        host.pause().stop().destroy();
        // Captured before the new host is built, since its setup can bring the callback.
        BooleanSupplier prepared = called("interstitial.onPrepareSuccess(reward_6000)");
        host = Robolectric.buildActivity(CocosHostActivity.class).setup();
        until(prepared);

        section("Native ads through the cocos bridge");
        for (String appId : new String[] {"native_6016", "native_8999"}) {
            BooleanSupplier loaded = called("native.onNativeMovieAdViewLoadFinish(" + appId + ")");
            CocosGame.initNative(appId);
            until(loaded);
            BooleanSupplier started = called("native.onNativeMovieAdViewPlayStart(" + appId + ")");
            BooleanSupplier finished = called("native.onNativeMovieAdViewPlayFinish(" + appId + ", false)");
            CocosGame.showNative(appId);
            // A static layout, the same one for every app id, read after showNative.
            FrameLayout layout = AdfurikunNativeActivityBridge.mFrameLayout;
            // The ad view is added later on the looper; until then the layout has no child to
            // read.
            until(() -> layout.getChildCount() > 0);
            FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) layout.getLayoutParams();
            View adView = layout.getChildAt(0);
            say("shared layout " + (layout.getVisibility() == View.VISIBLE ? "visible" : "hidden") + " at (" + frame.leftMargin
                    + ", " + frame.topMargin + "), ad view " + adView.getLayoutParams().width + "x" + adView.getLayoutParams().height);
            if (appId.equals("native_8999")) {
                // Robolectric's WebView runs no page: here the platform's part is done through
                // the WebView's own client. The tag page finishes loading, the validator's script
                // (loaded as a javascript: URL) finds the image drawn and navigates to its callback
                until(() -> find(layout, WebView.class) != null);
                WebView webView = find(layout, WebView.class);
                WebViewClient client = shadowOf(webView).getWebViewClient();
                client.onPageFinished(webView, "about:blank");
                // Only the first 24 characters of the last loaded URL are printed, so that URL
                // must be at least that long.
                say("webview page finished; its check script " + shadowOf(webView).getLastLoadedUrl().substring(0, 24)
                        + "... finds the image and goes to adf_callback/have_content");
                // The page finishes before the callback URL arrives, and only then can play start.
                client.shouldOverrideUrlLoading(webView, "adf_callback/have_content");
                until(started);
                until(requested("/impression", appId));
                say("user    taps the ad's link");
                client.shouldOverrideUrlLoading(webView, "https://example.com/landing");
            }
            until(finished);
            until(requested("/finish", appId));
            CocosGame.hideNative(appId);
            // disableAd takes the view out on the looper, not at once.
            until(() -> adView.getParent() == null);
        }
        host.pause().stop().destroy();
    }

    private void app() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra(AppActivity.EXTRA_EVENT_URL, server.url() + "/event/app_open");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        AppActivity app = controller.get();
        View decor = app.getWindow().getDecorView();

        section("System UI helper");
        app.hideSystemUi();
        say("decor view flags 0x" + Integer.toHexString(decor.getSystemUiVisibility()));
        // The visibility change arrives through the looper, so it is awaited, not read at once.
        until(() -> app.heard("onVisibilityChanged(false)"));
        app.showSystemUi();
        say("decor view flags 0x" + Integer.toHexString(decor.getSystemUiVisibility()));
        until(() -> app.heard("onVisibilityChanged(true)"));

        section("Event sender");
        app.sendEvent();
        // A prefix match, so the check holds whatever query and success flag follow the URL.
        until(() -> app.heard("onFinishEvent(" + server.url() + "/event/app_open"));

        section("Native ad through the Java API");
        app.loadNativeAd();
        until(() -> app.heard("onNativeAdLoadFinish("));
        app.showNativeAd();
        until(() -> app.heard("onNativeAdViewPlayFinish"));
        app.moveNativeAd();
        until(() -> app.heard("move("));
        app.centerNativeAdAtBottom();
        until(() -> app.heard("setGravity("));
        app.fitNativeAdWidth();
        until(() -> app.heard("fitWidth("));
        app.removeNativeAd();

        section("Video ad view");
        // Robolectric's MediaPlayer plays only media it is told about: the ad's video lasts 4 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(AppActivity.VIDEO_URL)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        app.showVideoAd();
        // Robolectric draws nothing, so a TextureView never gets its surface: the platform's
        // part is done here through the TextureView's own calls
        TextureView texture = find(app.adView, TextureView.class);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 180);
        until(() -> app.heard("adview  onStart"));
        // Since until moves the clock with real time, the 4 s video takes about 4 s to finish
        // here.
        until(() -> app.heard("adview  onFinish("));
        say("user    taps Close on the end card");
        // Close is there only because the end card allows closing. The returned boolean is not
        // checked; a missing button shows up as the onClose wait timing out.
        click(app.adView, "Close");
        until(() -> app.heard("adview  onClose("));
        controller.pause().stop().destroy();
    }

    /**
     * Runs the main looper, its clock moving as fast as real time (the video player's progress
     * timer runs on real time), until the condition holds; prints what comes in meanwhile.
     */
    private void until(BooleanSupplier condition) {
        long start = System.nanoTime();
        long last = start;
        while (true) {
            long now = System.nanoTime();
            // The clock advances by the real time since the last pass, so the first pass is 0 ns
            // and runs only tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            // Printed before the check, so whatever came with the answer is shown even on return.
            printNew();
            if (condition.getAsBoolean()) {
                return;
            }
            // 30_000_000_000 ns is 30 s.
            if (now - start > 30_000_000_000L) {
                throw new AssertionError("never came back");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** True once the engine has recorded the call after this moment. */
    private static BooleanSupplier called(String call) {
        // from is fixed when the supplier is made; only calls recorded after that count.
        int from = CocosEngine.calls().size();
        return () -> {
            List<String> calls = CocosEngine.calls();
            return calls.subList(from, calls.size()).contains(call);
        };
    }

    /** True once the server has a report of the app id at the path. */
    private BooleanSupplier requested(String path, String appId) {
        // A substring match: "app_id=native_6016" would also match a longer id that starts with
        // it.
        return () -> server.requests(path).stream().anyMatch(r -> r.query != null && r.query.contains("app_id=" + appId));
    }

    private void printNew() {
        List<String> calls = CocosEngine.calls();
        // The counters persist across sections, so each call and request is printed once.
        for (; printedCalls < calls.size(); printedCalls++) {
            say("engine  " + calls.get(printedCalls));
        }
        List<AdServer.Request> requests = server.requests();
        for (; printedRequests < requests.size(); printedRequests++) {
            String request = requests.get(printedRequests).toString();
            // Long lines are cut to 120 characters, which is 117 plus "...".
            say("server  " + (request.length() > 120 ? request.substring(0, 117) + "..." : request));
        }
    }

    private static void section(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    private static void say(String line) {
        System.out.println(line);
    }

    /**
     * Depth-first, in child order: the first match wins, and null comes back when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows the text, as the user would. */
    private static boolean click(View view, String text) {
        // isShown needs every ancestor visible, so a hidden button is never tapped. The search
        // stops at the first tap.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
