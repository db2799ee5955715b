package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * A pending lookup of one ad network: when it was first tried, how often it was tried again, and
 * when it became ready.
 */
class AdNetworkReadyInfo {
	private final String adnetworkKey;
	/**
	 * Fixed at creation, so retries keep the first try time.
	 */
	private final long tryTime;
	private int retryCount = 0;
	private long readyTime;

	AdNetworkReadyInfo(String adnetworkKey, long tryTime) {
		this.adnetworkKey = adnetworkKey;
		this.tryTime = tryTime;
	}

	long getTryTime() {
		return tryTime;
	}

	int getRetryCount() {
		return retryCount;
	}

	void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	void setReadyTime(long readyTime) {
		this.readyTime = readyTime;
	}
}
