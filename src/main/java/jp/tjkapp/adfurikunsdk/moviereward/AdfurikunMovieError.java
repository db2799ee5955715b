package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {

	/**
	 * The ordinals are the codes native code receives, so the order stays fixed.
	 */
	public enum MovieErrorType {
		/**
		 * Also sent for every prepare failure, whatever made the load fail.
		 */
		OTHER_ERROR,
		NO_NETWORK,
		PLAYER_ITEM_PLAY_FAILURE
	}

	public final MovieErrorType errorType;

	public AdfurikunMovieError(MovieErrorType errorType) {
		this.errorType = errorType;
	}
}
