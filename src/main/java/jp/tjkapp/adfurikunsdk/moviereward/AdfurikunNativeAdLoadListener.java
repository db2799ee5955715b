package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * The second argument is the app id of the ad.
 */
public interface AdfurikunNativeAdLoadListener {
	/**
	 * Called only while a load listener is set on the native ad base.
	 */
	void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String adfurikunAppId);

	void onNativeAdLoadError(AdfurikunMovieError error, String adfurikunAppId);
}
