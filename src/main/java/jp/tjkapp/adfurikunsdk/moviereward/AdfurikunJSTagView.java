/*
 * A FrameLayout with one WebView that loadHTML() fills with the details' HTML, starting at the
 * first detail after any shuffle. TagClient handles the page: when it finishes loading,
 * DOMValidator inspects it, and the answer comes back as a URL that shouldOverrideUrlLoading
 * recognises as the validator's callback. Content sets contentShown and starts viewableTask on a
 * main-thread handler, which counts visible time until displayTime is reached. pause, resume and
 * remove stop or restart that timer, and remove also destroys the WebView, after which the view
 * cannot load again.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ad.view.AdViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the HTML tags of the details one at a time, in the delivery mode's order. Each page is
 * checked with DOMValidator; a page with no content gives way to the next tag. Once a page is
 * shown, its viewable impression is reported when the view has been mostly visible for the
 * viewable definition's time. Listener calls carry the tag's adnetwork key.
 */
class AdfurikunJSTagView extends FrameLayout {

	interface AdfurikunJSTagViewListener {
		void onAdLoadFinished(String adnetworkKey);

		void onAdLoadError(String adnetworkKey);

		void onAdRender(String adnetworkKey);

		void onShow(String adnetworkKey);

		void onShowError(String adnetworkKey);

		void onClicked(String adnetworkKey);
	}

	private final ArrayList<AdInfoDetail> details;
	private final ViewableDefinition viewableDefinition;
	/**
	 * Main looper, so viewableTask runs on the UI thread where visibility can be measured.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WebView webView;
	private AdfurikunJSTagViewListener listener;
	/**
	 * Position in details of the current tag; getKey and loadCurrent read this index, so it must
	 * stay within details.
	 */
	private int index = 0;
	private boolean contentShown = false;
	private boolean impressionSent = false;
	private boolean paused = false;
	/**
	 * Milliseconds of unbroken visibility, since it grows by the same interval that schedules each
	 * check.
	 */
	private long visibleTime = 0;

	private final Runnable viewableTask = new Runnable() {
		@Override
		public void run() {
			// With timerInterval 500 and displayTime 1000, visible checks give 500, then 1000, and
			// onShow fires on the second; one hidden check in between resets the count to 0.
			if (AdViewUtils.isMostlyVisible(AdfurikunJSTagView.this, viewableDefinition.pixelRate)) {
				visibleTime += viewableDefinition.timerInterval;
			} else {
				visibleTime = 0;
			}
			if (visibleTime >= viewableDefinition.displayTime) {
				// Reported once: the task is not posted again, and impressionSent stops
				// startViewableTimer from restarting it.
				impressionSent = true;
				if (null != listener) {
					listener.onShow(getKey());
				}
			} else {
				handler.postDelayed(this, viewableDefinition.timerInterval);
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	AdfurikunJSTagView(Context context, int width, int height, DeliveryWeightMode mode, List<AdInfoDetail> details, ViewableDefinition viewableDefinition) {
		super(context);
		// Copied so that shuffling does not reorder the caller's list.
		this.details = new ArrayList<>(details);
		if (DeliveryWeightMode.RANDOM == mode) {
			Collections.shuffle(this.details);
		}
		this.viewableDefinition = viewableDefinition;
		setLayoutParams(new FrameLayout.LayoutParams(width, height));

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TagClient());
		addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void setAdfurikunJSTagViewListener(AdfurikunJSTagViewListener listener) {
		this.listener = listener;
	}

	void loadHTML() {
		// Starts again at the first tag with both flags cleared, so a second call reloads from the
		// start.
		index = 0;
		contentShown = false;
		impressionSent = false;
		loadCurrent();
	}

	void changeSize(int width, int height) {
		// Changes the existing layout params in place; the constructor sets them, so they are
		// present.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	void pause() {
		paused = true;
		// Counting stops while paused; resume starts again from zero.
		handler.removeCallbacks(viewableTask);
		if (null != webView) {
			webView.onPause();
		}
	}

	void resume() {
		paused = false;
		if (null != webView) {
			webView.onResume();
		}
		// Restarts only if content is shown and no impression has been sent.
		startViewableTimer();
	}

	void remove() {
		handler.removeCallbacks(viewableTask);
		listener = null;
		if (null != webView) {
			webView.destroy();
			webView = null;
		}
		// Detaches the view from its parent as well.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	private void loadCurrent() {
		// With a null base URL, relative links in the tag resolve against about:blank.
		webView.loadDataWithBaseURL(null, details.get(index).html, "text/html", "UTF-8", null);
	}

	private String getKey() {
		return details.get(index).adnetworkKey;
	}

	private void startViewableTimer() {
		if (contentShown && !impressionSent && !paused) {
			// Each start resets the count, so after a pause the full displayTime of visibility is
			// needed again.
			visibleTime = 0;
			// Removing first leaves at most one pending run even if this is called twice.
			handler.removeCallbacks(viewableTask);
			handler.postDelayed(viewableTask, viewableDefinition.timerInterval);
		}
	}

	private class TagClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Once content is shown, later page finishes skip the check.
			if (contentShown) {
				return;
			}
			try {
				// A validation that throws is a show error for the current tag; it does not move
				// on to the next one.
				DOMValidator.INSTANCE.checkEmptyDOM(view);
			} catch (Throwable e) {
				if (null != listener) {
					listener.onShowError(getKey());
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A load error is reported as a show error for the current tag without trying the
			// next.
			if (null != listener) {
				listener.onShowError(getKey());
			}
		}

		/**
		 * The validator's callback tells whether the page has content; any other navigation is
		 * the user's click, opened outside.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (null == listener) {
				// Without a listener, as after remove(), every navigation is swallowed and nothing
				// opens.
				return true;
			}
			DOMValidator validator = DOMValidator.INSTANCE;
			if (validator.isURLContainsCallback(url)) {
				if (validator.isHaveContent(url)) {
					contentShown = true;
					listener.onAdLoadFinished(getKey());
					listener.onAdRender(getKey());
					startViewableTimer();
				} else if (validator.isNoContent(url)) {
					// With three details, no-content answers at indices 0 and 1 move on; at index
					// 2 the load error carries the last tag's key.
					if (index + 1 < details.size()) {
						index++;
						loadCurrent();
					} else {
						listener.onAdLoadError(getKey());
					}
				}
				// A callback URL that reports neither content nor no content is consumed with no
				// effect.
				return true;
			}
			listener.onClicked(getKey());
			try {
				// The click is reported before opening, so it counts even when no app can handle
				// the link.
				AdViewUtils.openLink(getContext(), url);
			} catch (Exception e) {
				LogUtil.debug("adfurikun", "can not open " + url);
			}
			// Returning true keeps the WebView on the tag page.
			return true;
		}
	}
}
