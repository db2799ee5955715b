package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Options the app sets before loading; the consent is handed to the ad networks at their init.
 */
public class AdfurikunMovieOptions {
	/**
	 * Static, so one value covers every app id; false until the app sets it.
	 */
	private static boolean hasUserConsent = false;

	public static void setHasUserConsent(boolean consent) {
		hasUserConsent = consent;
	}

	public static boolean hasUserConsent() {
		return hasUserConsent;
	}
}
