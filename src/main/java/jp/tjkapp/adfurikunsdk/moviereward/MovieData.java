package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * The app id and ad network of one movie event.
 */
public class MovieData {
	public final String adfurikunAppId;
	/**
	 * Null for a play failure when no prepared worker was queued.
	 */
	public final String adnetworkKey;

	public MovieData(String adfurikunAppId, String adnetworkKey) {
		this.adfurikunAppId = adfurikunAppId;
		this.adnetworkKey = adnetworkKey;
	}
}
