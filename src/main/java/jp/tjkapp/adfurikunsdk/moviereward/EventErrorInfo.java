package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * What a video error event reports: its name, and for a play error the time limit and message.
 */
class EventErrorInfo {
	final String name;
	final int timeout;
	final String error;

	/**
	 * For events that are not play errors: timeout 0 and no message.
	 */
	EventErrorInfo(String name) {
		this(name, 0, null);
	}

	EventErrorInfo(String name, int timeout, String error) {
		this.name = name;
		this.timeout = timeout;
		this.error = error;
	}
}
