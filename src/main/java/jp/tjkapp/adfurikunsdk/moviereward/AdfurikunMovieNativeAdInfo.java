package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * A loaded native ad: the worker that shows it, and where the detail's parameters give them, the
 * movie URL and end card URL that the player view plays with its AdView instead of the worker's
 * own view. Its notify methods reach the app's video listener with the app id.
 */
public class AdfurikunMovieNativeAdInfo {
	private final NativeAdWorker worker;
	final String adnetworkKey;
	final String placementId;
	/**
	 * Null unless the four-argument constructor was used.
	 */
	final FanParts fanParts;

	AdfurikunMovieNativeAdInfo(NativeAdWorker worker, String adnetworkKey, String placementId) {
		this(worker, adnetworkKey, placementId, null);
	}

	AdfurikunMovieNativeAdInfo(NativeAdWorker worker, String adnetworkKey, String placementId, FanParts fanParts) {
		this.worker = worker;
		this.adnetworkKey = adnetworkKey;
		this.placementId = placementId;
		this.fanParts = fanParts;
	}

	NativeAdWorker getWorker() {
		return worker;
	}

	/**
	 * An empty URL counts as no movie, the same as a missing one; with no params on the worker
	 * both getters return null.
	 */
	boolean hasMovieData() {
		return !com.common.util.AppUtils.isEmpty(getMovieData());
	}

	String getMovieData() {
		return null != worker.params ? worker.params.getString("movie_url") : null;
	}

	boolean hasEndCardData() {
		return !com.common.util.AppUtils.isEmpty(getEndCardData());
	}

	String getEndCardData() {
		return null != worker.params ? worker.params.getString("end_card_url") : null;
	}

	/**
	 * Each notify method does nothing when the worker has no video listener, and always reports
	 * the worker's own app id.
	 */
	void notifyPlayStart() {
		AdfurikunNativeAdVideoListener listener = worker.getVideoListener();
		if (null != listener) {
			listener.onNativeAdViewPlayStart(worker.appId);
		}
	}

	void notifyPlayFinish(boolean isSkip) {
		AdfurikunNativeAdVideoListener listener = worker.getVideoListener();
		if (null != listener) {
			listener.onNativeAdViewPlayFinish(worker.appId, isSkip);
		}
	}

	void notifyClick() {
		AdfurikunNativeAdVideoListener listener = worker.getVideoListener();
		if (null != listener) {
			listener.onNativeAdViewClicked(worker.appId);
		}
	}

	void notifyPlayFail(AdfurikunMovieError error) {
		AdfurikunNativeAdVideoListener listener = worker.getVideoListener();
		if (null != listener) {
			listener.onNativeAdViewPlayFail(worker.appId, error);
		}
	}
}
