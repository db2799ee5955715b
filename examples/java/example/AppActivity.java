/*
 * An app's Activity that uses the Java API: a native video ad over its content, a video ad view,
 * the event sender and the system UI helper. Its public methods are what the app's buttons would
 * do; every listener prints what it hears.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.view.AdListener;
import com.ad.view.AdOptions;
import com.ad.view.AdView;
import com.ad.view.MediaInfo;
import com.c.event.EventSender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.obvanex.sdk.android.systemui.BaseSystemUiHelper;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdVideoListener;

public class AppActivity extends Activity {
    /** The app's own event URL (on the ad server here), given in the intent. */
    public static final String EXTRA_EVENT_URL = "event_url";
    public static final String NATIVE_APP_ID = "native_6016";
    public static final String VIDEO_URL = "https://example.com/ad.mp4";

    /** What the listeners heard, in order. */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Null until showVideoAd runs. Each call to showVideoAd builds a new view and replaces this
     * one, so onDestroy destroys only the latest.
     */
    public AdView adView;
    private FrameLayout root;
    /**
     * Built once in onCreate, so every native-ad method here needs onCreate to have run first.
     */
    private AdfurikunMovieNativeAd nativeAd;
    private BaseSystemUiHelper systemUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // root is set up here, before any other method runs, because showVideoAd adds its view to
        // it and printNativeAdFrame posts to it.
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);

        // Hides the status and navigation bars in immersive mode (flag bit 2)
        systemUi = BaseSystemUiHelper.getInstance(this, getWindow().getDecorView(), 2);
        // Reports the visibility as true or false through say. The driver waits for false after
        // hideSystemUi and for true after showSystemUi.
        systemUi.setCallback(visible -> say("systemui onVisibilityChanged(" + visible + ")"));
        systemUi.attachListener();

        // The sender is initialised with the application context before its listener is set and
        // before sendEvent can run.
        EventSender.init(getApplicationContext());
        EventSender.setListener(new EventSender.EventListener() {
            public void onStartEvent(String url) {
                say("event   onStartEvent(" + url + ")");
            }

            public void onFinishEvent(String url, boolean isSuccess) {
                say("event   onFinishEvent(" + url + ", " + isSuccess + ")");
            }

            public void onRetryEvent(String url, int count) {
                say("event   onRetryEvent(" + url + ", " + count + ")");
            }
        });

        // The same instance takes both listeners below and serves load, show, move, gravity, fit
        // and remove.
        nativeAd = new AdfurikunMovieNativeAd(this, NATIVE_APP_ID, 240, 135);
        nativeAd.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadListener() {
            public void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String appId) {
                say("nativead onNativeAdLoadFinish(" + appId + ")");
            }

            public void onNativeAdLoadError(AdfurikunMovieError error, String appId) {
                say("nativead onNativeAdLoadError(" + error.errorType + ", " + appId + ")");
            }
        });
        nativeAd.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoListener() {
            public void onNativeAdViewPlayStart(String appId) {
                say("nativead onNativeAdViewPlayStart(" + appId + ")");
            }

            // isSkip is a boxed Boolean, so a null value prints as "null" rather than failing.
            public void onNativeAdViewPlayFinish(String appId, Boolean isSkip) {
                say("nativead onNativeAdViewPlayFinish(" + appId + ", " + isSkip + ")");
            }

            public void onNativeAdViewPlayFail(String appId, AdfurikunMovieError error) {
                say("nativead onNativeAdViewPlayFail(" + appId + ", " + error.errorType + ")");
            }

            public void onNativeAdViewClicked(String appId) {
                say("nativead onNativeAdViewClicked(" + appId + ")");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The check covers an activity that never showed a video ad.
        if (adView != null) {
            adView.destroy();
        }
        // The platform's onDestroy runs only after the ad view is released.
        super.onDestroy();
    }

    public void hideSystemUi() {
        systemUi.setImmersiveMode();
    }

    public void showSystemUi() {
        systemUi.setNormalMode();
    }

    public void sendEvent() {
        EventSender.sendEvent(getIntent().getStringExtra(EXTRA_EVENT_URL) + "?os=__OS__&model=__MODEL__");
    }

    public void loadNativeAd() {
        nativeAd.load();
    }

    public void showNativeAd() {
        // Nothing is shown, played or printed until a load has prepared the ad, so a driver must
        // wait for onNativeAdLoadFinish first.
        if (nativeAd.isPrepared()) {
            nativeAd.overlayOnActivity(10, 20);
            nativeAd.play();
            // The frame is printed after play. Its label repeats the call's arguments by hand, so
            // changing one means changing the other.
            printNativeAdFrame("overlayOnActivity(10, 20)");
        }
    }

    public void moveNativeAd() {
        // The label passed here, "move(", is what a driver waits for with heard, since printing
        // happens later on a posted task.
        nativeAd.move(30, 40);
        printNativeAdFrame("move(30, 40)");
    }

    /** Centers the ad at the bottom of the screen. */
    public void centerNativeAdAtBottom() {
        nativeAd.setGravity(1, 2);
        printNativeAdFrame("setGravity(1, 2)");
    }

    /** Fits the ad to the screen's width, at the top. */
    public void fitNativeAdWidth() {
        nativeAd.fitWidth(0);
        printNativeAdFrame("fitWidth(0)");
    }

    public void removeNativeAd() {
        // Nothing is printed after removal, so no heard line confirms it.
        nativeAd.remove();
    }

    public void showVideoAd() {
        AdOptions options = new AdOptions();
        options.setAdView(AdOptions.AdType.REWARD);
        options.setWidth(320);
        options.setHeight(180);
        options.setVideoUrl(VIDEO_URL);
        // Skip button: type 1 at the bottom right, shown after 1 s
        options.setSkipConfig(new MediaInfo(null, 1, 1, 1, true));
        options.setEndCardUrl("https://example.com/end_card");
        // The options are complete before the view is built. The listener is attached before the
        // view joins the layout and refreshState is called.
        adView = new AdView(this, options);
        adView.setAdViewListener(new AdListener() {
            public void onPrepared() {
                say("adview  onPrepared");
            }

            public void onStart() {
                say("adview  onStart");
            }

            public void onFinish(boolean allowed) {
                say("adview  onFinish(" + allowed + ")");
            }

            public void onClicked(AdView.EventType type) {
                say("adview  onClicked(" + type + ")");
            }

            public void onFailure(AdView.FailureType error, String info) {
                say("adview  onFailure(" + error + ", " + info + ")");
            }

            public void onClose(boolean fully) {
                say("adview  onClose(" + fully + ")");
            }

            public void onSkip() {
                say("adview  onSkip");
            }

            public void onChangedPlayTime(int elapsedTime, int totalTime) {
                say("adview  onChangedPlayTime(" + elapsedTime + ", " + totalTime + ")");
            }

            public void onSoundChange(boolean soundOn) {
                say("adview  onSoundChange(" + soundOn + ")");
            }

            public void onReplay() {
                say("adview  onReplay");
            }

            public void onPause() {
                say("adview  onPause");
            }

            public void onResume() {
                say("adview  onResume");
            }
        });
        // The view is added to root before refreshState, so it already sits in the hierarchy when
        // its state is refreshed.
        root.addView(adView);
        adView.refreshState();
    }

    /** True once a listener has heard a line that contains the text. */
    public boolean heard(String text) {
        // Matching is by substring on every line heard so far. For example, "move(" matches
        // "nativead move(30, 40): at (30, 40) size 240x135".
        for (String line : heard) {
            if (line.contains(text)) {
                return true;
            }
        }
        // An empty history or a text never said gives false. Callers poll this until it turns
        // true.
        return false;
    }

    // The ad's frame is printed once the layout work that the call posted has run
    private void printNativeAdFrame(String call) {
        // Posting defers the read until work already queued on the view's thread has run, so the
        // margins reflect the call just made.
        root.post(() -> {
            // The frame is read from the ad view's parent, not the ad view itself. The cast below
            // assumes that parent's layout params are MarginLayoutParams.
            View container = (View) nativeAd.getNativeAdView().getParent();
            ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // For example, margins 30 and 40 with size 240x135 print as "nativead move(30, 40): at
            // (30, 40) size 240x135".
            say("nativead " + call + ": at (" + frame.leftMargin + ", " + frame.topMargin + ") size "
                    + frame.width + "x" + frame.height);
        });
    }

    private void say(String line) {
        // Each line is printed first and then added to heard, which keeps the lines in the order
        // the listeners reported them.
        System.out.println(line);
        heard.add(line);
    }
}
