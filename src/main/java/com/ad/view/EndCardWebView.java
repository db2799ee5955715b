/*
 * Shows ad card content in a WebView and passes page events to a PageCallback. The constructor
 * installs ContentClient and enables JavaScript. loadContent picks the source by CardType, reports
 * an error when offline, and otherwise loads either a URL or an inline HTML string, depending on
 * displayMode. Touches and in-page navigations go to the callback as clicks. Links for which
 * AdViewUtils.convertScheme returns a non-empty result go to AdViewUtils.openLink instead of
 * loading in the view. Call setListener before loadContent so that finish and error events are not
 * missed; destroy tears the view down and drops its references.
 */
package com.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad.util.AppUtils;

class EndCardWebView extends WebView {

	public enum CardType {
		END_CARD, CLICKABLE_CARD, PRIVACY_CARD, PLAYABLE
	}

	private PageCallback listener;

	protected interface PageCallback {
		void onPageFinished(String url);

		void onError(String url);

		void onUrlClicked(String url);
	}

	private Context context;
	private AdOptions ad;
	private AdOptions.SourceType displayMode = AdOptions.SourceType.URL;
	private CardType cardType;
	/**
	 * Set once the user touches the page; only then are url loads reported as clicks.
	 */
	private boolean userTouched = false;

	/**
	 * Constructor
	 */
	public EndCardWebView(Context context, AdOptions ad, CardType cardType) {
		this(context, ad, cardType, AdOptions.SourceType.URL);
	}

	/**
	 * Constructor
	 */
	public EndCardWebView(Context context, AdOptions ad, CardType cardType, AdOptions.SourceType displayMode) {
		super(context);
		this.context = context;
		this.ad = ad;
		this.cardType = cardType;
		this.displayMode = displayMode;
		configureSettings();
	}

	private void reportError(String endCardUrl) {
		if (listener != null) {
			listener.onError(endCardUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureSettings() {
		super.setWebViewClient(new ContentClient());

		WebSettings settings = super.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	/**
	 * In HTML mode the chosen value is the markup itself, not an address. Only PLAYABLE supplies a
	 * domain (the privacy title), which is then used as the base URL.
	 */
	public void loadContent() {
		String url;
		String domain = null;
		if (CardType.END_CARD == cardType) {
			url = ad.getEndCardUrl();
		} else if (CardType.CLICKABLE_CARD == cardType) {
			url = ad.getClickConfig().getUrl();
		} else if (CardType.PLAYABLE == cardType) {
			url = ad.getPrivacyConfig().getUrl();
			domain = ad.getPrivacyConfig().getTitle();
		} else {
			url = ad.getEndCardConfig().getName();
		}

		// The check runs before any load, so when offline the callback gets onError with the
		// chosen value and nothing is loaded.
		if (!AppUtils.isOnline(context)) {
			reportError(url);
			return;
		}

		// This is reset on each load, so navigations during the new page load are not reported as
		// clicks until the user touches again.
		userTouched = false;

		if (displayMode == AdOptions.SourceType.HTML) {
			if (AppUtils.isNotEmpty(domain)) {
				super.loadDataWithBaseURL(domain, url, "text/html", "UTF-8", null);
			} else {
				super.loadData(url, "text/html", "UTF-8");
			}
		} else {
			super.loadUrl(url); //webview加载链接地址
		}
	}

	public void setListener(PageCallback listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		super.stopLoading();
		super.setWebChromeClient(null);
		super.setWebViewClient(null);
		super.removeAllViews();
		super.destroyDrawingCache();
		super.destroy();

		// These are cleared after the WebView is destroyed, so loadContent must not run afterwards
		// because ad and context are now null.
		ad = null;
		listener = null;
		cardType = null;
		context = null;
	}

	/**
	 * Every press on a visible view reports onUrlClicked(null) at once, before any navigation
	 * happens. The event still goes on to WebView, so scrolling and taps keep working.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press on a visible view counts.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getVisibility() == View.VISIBLE) {
			userTouched = true;
			if (listener != null) {
				listener.onUrlClicked(null);
			}
		}

		return super.onTouchEvent(event);
	}

	class ContentClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null) {
				listener.onPageFinished(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			reportError(failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Navigations that happen before the first touch are not reported as clicks.
			if (listener != null && userTouched) {
				listener.onUrlClicked(url);
			}
			String lpUrl = AdViewUtils.convertScheme(url, false);
			// A converted link is opened through AdViewUtils.openLink and the WebView load is
			// stopped. True is returned even when opening throws, so the view never loads that
			// link itself.
			if (AppUtils.isNotEmpty(lpUrl)) {
				try {
					AdViewUtils.openLink(context, lpUrl);
					view.stopLoading();
				} catch (Exception e) {
					reportError(url);
				}
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
