package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Ad info JSON for the ad server stand-in, and waiting for the SDK's threads.
 */
class TestHost {

	/** An ad info with the given load mode and details, its events sent to the server. */
	static String adInfo(int loadMode, String... details) {
		StringBuilder events = new StringBuilder();
		for (String event : new String[] {"app_init", "ad_lookup", "ad_ready", "ad_fill", "ad_nofill", "video_error"}) {
			events.append(events.length() > 0 ? "," : "").append("\"").append(event)
					.append("\":{\"url\":\"${server}/event/").append(event).append("\",\"interval\":6}");
		}
		return "{\"load_mode\":" + loadMode + ",\"events\":{" + events + "},\"details\":[" + String.join(",", details) + "]}";
	}

	/**
	 * param goes between the braces as it is, so it holds JSON members with no braces of their
	 * own; key "6016" gives user_ad_id "u6016".
	 */
	static String detail(String key, String param) {
		return "{\"adnetwork_key\":\"" + key + "\",\"user_ad_id\":\"u" + key + "\",\"param\":{" + param + "}}";
	}

	/**
	 * Runs the main looper, the clock going 50 ms ahead each time, until the condition holds, for
	 * at most 10 seconds of real time.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The idle only moves the Robolectric clock; this real sleep gives other threads
				// time to finish before the next check.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met");
	}
}
