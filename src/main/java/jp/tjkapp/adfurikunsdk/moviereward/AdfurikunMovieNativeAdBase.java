/*
 * Forwards load, pause, resume and destroy to a mediator it builds with itself as the
 * back-reference. The mediator reports results through notifyLoadFinish and notifyLoadError, and
 * these reach the app only while a load listener is set.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Loading side of one native ad: its mediator, and the load listener of the app that owns it.
 */
class AdfurikunMovieNativeAdBase {
	private final NativeAdMovieMediator mediator;
	private AdfurikunNativeAdLoadListener loadListener;

	AdfurikunMovieNativeAdBase(String placementId, AdfurikunViewHolder viewHolder) {
		mediator = new NativeAdMovieMediator(placementId, viewHolder, this);
	}

	void setLoadListener(AdfurikunNativeAdLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	void load() {
		mediator.load();
	}

	void pause() {
		mediator.pause();
	}

	void resume() {
		mediator.resume();
	}

	void destroy() {
		// The listener is cleared before the mediator is torn down, so a result the mediator
		// reports after destroy finds a null listener and is dropped.
		loadListener = null;
		mediator.destroy();
	}

	void notifyLoadFinish(AdfurikunMovieNativeAdInfo info, String appId) {
		if (null != loadListener) {
			loadListener.onNativeAdLoadFinish(info, appId);
		}
	}

	void notifyLoadError(AdfurikunMovieError error, String appId) {
		if (null != loadListener) {
			loadListener.onNativeAdLoadError(error, appId);
		}
	}
}
