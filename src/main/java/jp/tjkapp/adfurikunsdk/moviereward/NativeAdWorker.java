package jp.tjkapp.adfurikunsdk.moviereward;

import android.view.View;

/**
 * Base of the native ad workers: each gives the player view its own ad view, and its reports go
 * to the mediator while loading and to the app's video listener, through the ad info, once shown.
 */
public abstract class NativeAdWorker extends AdnetworkWorkerCommon {
	private AdfurikunNativeAdVideoListener videoListener;
	private AdfurikunMovieNativeAdInfo adInfo;
	/**
	 * Both flags are reset for every ad the worker loads.
	 */
	private boolean videoCompleted = false;
	private boolean playStarted = false;

	protected abstract View getAdView();

	protected abstract void resizeAdView(int width, int height);

	/**
	 * Builds the worker's view at the given size; a worker whose view exists from its init sizes
	 * it.
	 */
	protected void prepareAdView(int width, int height) {
		// By default the view only needs resizing.
		resizeAdView(width, height);
	}

	protected void pausePlayback() { }

	void setVideoListener(AdfurikunNativeAdVideoListener videoListener) {
		this.videoListener = videoListener;
	}

	AdfurikunNativeAdVideoListener getVideoListener() {
		return videoListener;
	}

	protected boolean isVideoCompleted() {
		return videoCompleted;
	}

	protected void setVideoCompleted(boolean videoCompleted) {
		this.videoCompleted = videoCompleted;
	}

	protected void notifyLoaded(AdfurikunMovieNativeAdInfo info) {
		adInfo = info;
		// A new ad reports its play start again on its first render or impression.
		videoCompleted = false;
		playStarted = false;
		((NativeAdMovieMediator) mediator).onWorkerLoaded(this, info);
	}

	/**
	 * Before the first load adInfo is null, and the mediator then fails no play.
	 */
	protected void notifyError(AdfurikunMovieError error) {
		((NativeAdMovieMediator) mediator).onWorkerError(this, error, adInfo);
	}

	protected void notifyRendered(String name) {
		LogUtil.debug("adfurikun", getAdnetworkKey() + " rendered " + name);
		notifyPlayStart();
	}

	protected void notifyImpression() {
		sendImpression();
		notifyPlayStart();
	}

	protected void notifyVideoFinished(boolean isSkip) {
		sendFinished();
		adInfo.notifyPlayFinish(isSkip);
	}

	protected void notifyClick() {
		sendClick();
		adInfo.notifyClick();
	}

	private void notifyPlayStart() {
		// Render and impression both lead here; only the first of them after a load reaches the ad
		// info.
		if (!playStarted && null != adInfo) {
			playStarted = true;
			adInfo.notifyPlayStart();
		}
	}
}
