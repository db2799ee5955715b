package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieType {

	/**
	 * The value is the ad type sent with the ad info request; 15 is the native ad movie.
	 */
	public enum AdType {
		REWARD(12),
		INTERSTITIAL(14),
		NATIVE_AD(15);

		/**
		 * Compared with the mediator's adType to tell reward workers from interstitial ones.
		 */
		final int value;

		AdType(int value) {
			this.value = value;
		}
	}
}
