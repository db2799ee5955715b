/*
 * Playback callbacks of a native ad, each given the app id; AdfurikunMovieNativeAdInfo's notify
 * methods call them through its worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdVideoListener {
	void onNativeAdViewPlayStart(String adfurikunAppId);

	void onNativeAdViewPlayFinish(String adfurikunAppId, Boolean isSkip);

	void onNativeAdViewPlayFail(String adfurikunAppId, AdfurikunMovieError error);

	void onNativeAdViewClicked(String adfurikunAppId);
}
