/*
 * Tests an ad view built on a real activity under Robolectric: each test adds the view to a
 * FrameLayout content view, runs the platform's part by hand (surface, web client callbacks,
 * clicks, main looper idles), and checks the exact order of listener calls. show() puts in a
 * dynamic proxy as the AdListener; it records each callback's name and arguments into calls, but
 * onChangedPlayTime goes into ticks. The helpers find views depth first and click text views by
 * their label, so tests need no view ids.
 */
package com.ad.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private static final String VIDEO = "https://example.com/ad.mp4";
    private static final String END_CARD = "https://example.com/end";

    private final List<String> calls = new ArrayList<>();
    private final List<String> ticks = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void videoPlaysRevealsControlsSkipsReplaysFinishesAndCloses() throws Exception {
        // The shadow player now knows this URL as a 4000 ms video with no preparation delay; the
        // five seconds idled after the replay cover those 4 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(VIDEO)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        AdOptions o = options();
        o.setSkipConfig(new MediaInfo(null, 1, 1, 1, true));
        o.setClickConfig(new OverlayInfo("https://example.com/lp", "Learn more", 1, 2));
        o.setEndCardConfig(new IconInfo("https://example.com/privacy", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 2));
        o.setShowSoundButton(true);
        // Less than half of the view is on screen: prepared, but not played
        AdView ad = show(o, 300);
        // The platform's part: the TextureView gets its surface
        TextureView texture = find(ad, TextureView.class);
        // The test calls the listener itself with a 320x180 surface, the size the options give.
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 180);
        shadowOf(getMainLooper()).idle();
        // Only onPrepared is here because the 300 offset leaves too little of the view on screen
        // for play to start.
        assertEquals("[onPrepared]", calls.toString());
        // The translation is set back to 0 and refreshState is called after it, and only then does
        // onStart show up.
        ad.setTranslationY(0);
        ad.refreshState();
        assertEquals("[onPrepared, onStart]", calls.toString());

        View skip = find(ad, SkipButtonView.class), label = find(ad, LabelView.class), privacy = find(ad, IconView.class);
        CardView endCard = find(ad, CardView.class, 0), clickableCard = find(ad, CardView.class, 1);
        // These waits run in real time, since the controls appear late; the skip button is visible
        // while the label and privacy icon are still invisible, so it comes first.
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(View.INVISIBLE, privacy.getVisibility());
        waitFor(() -> label.getVisibility() == View.VISIBLE && privacy.getVisibility() == View.VISIBLE);

        // The expected list pairs these steps: the toggle gives onSoundChange[true], each pause
        // with the onVisible after it gives onPause then onResume, refreshState adds nothing, the
        // label click gives onClicked[CLICKABLE_EVENT] and a pause that Close ends, and the
        // privacy card gives another pause and resume.
        find(ad, SoundToggleView.class).performClick();
        ad.tryPausePlayback();
        ad.onVisible();
        ad.pausePlayback();
        ad.onVisible();
        ad.refreshState();
        label.performClick();
        click(clickableCard, "Close");
        privacy.performClick();
        // The privacy card is not inside the ad view; it is the window added last to the window
        // manager, so it is taken from there.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View privacyCard = windows.get(windows.size() - 1);
        assertEquals("https://example.com/privacy", shadowOf(find(privacyCard, EndCardWebView.class)).getLastLoadedUrl());
        click(privacyCard, "Close");
        // Skipping shows the end card but sends no onFinish; onFinish[true] comes only after the
        // replay has played out.
        skip.performClick();
        assertEquals(View.VISIBLE, endCard.getVisibility());
        click(endCard, "Replay");
        // Idling runs the posted replay work, which hides the end card.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, endCard.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, endCard.getVisibility());
        click(endCard, "Close");
        // Close takes the ad view out of its parent.
        assertNull(ad.getParent());
        assertEquals("[onPrepared, onStart, onSoundChange[true], onPause, onResume, onPause, onResume, onClicked[CLICKABLE_EVENT], "
                + "onPause, onResume, onPause, onResume, onSkip, onReplay, onStart, onFinish[true], onClose[true]]", calls.toString());
        ad.destroy();
    }

    @Test
    public void closeDisabledShowsEndCardAtOnceWithoutPlayerOrButtons() {
        // With close disabled, show() gives onStart and onFinish[false] at once, builds no
        // VideoView, and the card shown has no TextView, so it has no buttons.
        AdOptions o = options();
        o.setCloseDisabled(true);
        AdView ad = show(o, 0);
        assertEquals("[onStart, onFinish[false]]", calls.toString());
        assertNull(find(ad, VideoView.class));
        CardView card = find(ad, CardView.class);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertNull(find(card, TextView.class));
    }

    @Test
    public void htmlPlayableReportsStartClickProgressFinishAndCloses() {
        AdOptions o = options();
        // The HTML from the privacy config is loaded into an EndCardWebView with the config's base
        // URL.
        o.setMediaType(AdOptions.MediaType.HTML);
        o.setEndCardUrl(null);
        o.setSkipConfig(new MediaInfo(null, 1, 1, 2, false));
        o.setPrivacyConfig(new PrivacyConfig("<a href='https://example.com/lp'>Play</a>", "https://example.com/"));
        AdView ad = show(o, 0);
        EndCardWebView web = find(ad, EndCardWebView.class);
        assertEquals("https://example.com/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // The platform's part: the page loads, is touched and follows its link
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "https://example.com/");
        // The touch comes before the link is followed; with it, the link counts as a click of type
        // PLAYABLE.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        client.shouldOverrideUrlLoading(web, "https://example.com/lp");
        // Two seconds of idling give two play-time ticks, [1, 2] and [2, 2], and then finish and
        // close with no further input.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[onStart, onClicked[PLAYABLE], onFinish[true], onClose[true]]", calls.toString());
        assertEquals("[onChangedPlayTime[1, 2], onChangedPlayTime[2, 2]]", ticks.toString());
        assertNull(ad.getParent());
    }

    @Test
    public void cardErrorsComeAsLoadErrorOnlineAndInvalidUrlOffline() {
        AdOptions o = options();
        o.setCloseDisabled(true);
        EndCardWebView web = find(show(o, 0), EndCardWebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An error for the card URL before the page has finished loading is reported as
        // END_CARD_LOAD_ERROR with that URL.
        client.onReceivedError(web, -2, "failed", END_CARD);
        // Once the page has loaded, a later error is not the card's
        client.onPageFinished(web, END_CARD);
        client.onReceivedError(web, -2, "failed", "https://example.com/next");
        // With no active network, the next show reports END_CARD_INVALID_URL before its own
        // onStart.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        show(o, 0);
        assertEquals("[onStart, onFinish[false], onFailure[END_CARD_LOAD_ERROR, " + END_CARD + "], "
                + "onFailure[END_CARD_INVALID_URL, " + END_CARD + "], onStart, onFinish[false]]", calls.toString());
    }

    /**
     * Base options for every test: a 320x180 reward ad with video and end card URLs, which each
     * test changes.
     */
    private AdOptions options() {
        AdOptions o = new AdOptions();
        o.setWidth(320);
        o.setHeight(180);
        o.setAdView(AdOptions.AdType.REWARD);
        o.setVideoUrl(VIDEO);
        o.setEndCardUrl(END_CARD);
        return o;
    }

    private AdView show(AdOptions o, int offset) {
        AdView ad = new AdView(activity, o);
        ad.setAdViewListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(), new Class<?>[]{AdListener.class},
                (p, m, a) -> (m.getName().equals("onChangedPlayTime") ? ticks : calls).add(m.getName() + (a == null ? "" : Arrays.toString(a)))));
        root.addView(ad);
        ad.setTranslationY(offset);
        // Idling runs the work the view posted on being added; refreshState then checks how much
        // of it is on screen at the given offset.
        shadowOf(getMainLooper()).idle();
        ad.refreshState();
        return ad;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep and a main looper idle, about five seconds, so time
        // passes between idles; the assert then fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T find(View view, Class<T> type) {
        return find(view, type, 0);
    }

    /** The index-th view of the type, depth first. */
    private static <T> T find(View view, Class<T> type, int index) {
        List<View> found = new ArrayList<>();
        collect(view, type, found);
        // Gives null when there are fewer than index + 1 matches; the tests use this to check that
        // a view is absent.
        return found.size() > index ? type.cast(found.get(index)) : null;
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // A view is added before its children, so index 0 is the outermost match; this is why the
        // end card is index 0 and the clickable card is index 1.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static void click(View card, String text) {
        List<View> found = new ArrayList<>();
        collect(card, TextView.class, found);
        // Every TextView whose text matches exactly is clicked, so two matching buttons would both
        // be clicked.
        for (View v : found) if (text.equals(((TextView) v).getText().toString())) v.performClick();
    }
}
