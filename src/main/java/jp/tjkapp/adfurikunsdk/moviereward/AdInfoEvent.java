package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Where an event of the ad info is sent, and for AD_NOFILL the seconds between reports.
 */
class AdInfoEvent {
	enum EventType {
		APP_INIT("app_init"),
		AD_LOOKUP("ad_lookup"),
		AD_READY("ad_ready"),
		AD_FILL("ad_fill"),
		AD_NOFILL("ad_nofill"),
		VIDEO_ERROR("video_error");

		private final String key;

		EventType(String key) {
			this.key = key;
		}

		/**
		 * The key under which the ad info lists this event, also sent as the event name.
		 */
		String getKey() {
			return key;
		}
	}

	final String url;
	private final int interval;

	AdInfoEvent(String url, int interval) {
		this.url = url;
		this.interval = interval;
	}

	int getInterval() {
		return interval;
	}
}
