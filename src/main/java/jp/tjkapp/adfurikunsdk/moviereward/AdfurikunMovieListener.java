package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Events of reward and interstitial app ids, delivered on the main thread.
 */
public interface AdfurikunMovieListener {
	void onPrepareSuccess(String adfurikunAppId);

	void onPrepareFailure(String adfurikunAppId, AdfurikunMovieError movieError);

	void onStartPlaying(MovieData movieData);

	void onFinishedPlaying(MovieData movieData);

	/**
	 * When play finds no prepared worker queued, the adnetworkKey in movieData is null.
	 */
	void onFailedPlaying(MovieData movieData);

	void onAdClose(MovieData movieData);
}
