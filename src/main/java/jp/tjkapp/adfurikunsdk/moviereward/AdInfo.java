/*
 * Parses the server's ad info JSON into key and value limits, a delivery order mode, viewable
 * impression settings, a list of network details and a map of event URLs by event key. Plain
 * fields use optX defaults, so a missing field takes its default, while a detail or event entry of
 * the wrong shape throws JSONException and aborts the whole parse. Callers read the result through
 * package-private fields and getters.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An app id's delivery settings as the ad server sends them.
 */
class AdInfo {
	private int loadMode;
	private int cacheExpiration;
	private int customMaxKeyLength;
	private int customMaxValueLength;
	private int customMaxKeyNum;

	DeliveryWeightMode loadModeEnum;
	AdInfoConfig adInfoConfig;
	ArrayList<AdInfoDetail> adInfoDetailArray = new ArrayList<>();
	HashMap<String, AdInfoEvent> adInfoEventMap = new HashMap<>();

	/**
	 * Viewable impression settings of the native tag ads.
	 */
	static class AdInfoConfig {
		int vimpPixelRate;
		long vimpDisplayTime;
		long vimpTimerInterval;
	}

	static AdInfo parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		AdInfo info = new AdInfo();
		info.loadMode = obj.optInt("load_mode", 1);
		info.cacheExpiration = obj.optInt("cache_expiration", 3600);
		info.customMaxKeyLength = obj.optInt("custom_max_key_length", 50);
		info.customMaxValueLength = obj.optInt("custom_max_value_length", 100);
		info.customMaxKeyNum = obj.optInt("custom_max_key_num", 50);
		// Only the exact string "random" gives random order; any other value, or no key, gives
		// waterfall.
		info.loadModeEnum = "random".equals(obj.optString("delivery_weight_mode")) ? DeliveryWeightMode.RANDOM : DeliveryWeightMode.WATERFALL;

		JSONObject config = obj.optJSONObject("config");
		info.adInfoConfig = new AdInfoConfig();
		// A missing config object and a missing key give the same values: 50, 1000 and 1000.
		info.adInfoConfig.vimpPixelRate = null != config ? config.optInt("vimp_pixel_rate", 50) : 50;
		info.adInfoConfig.vimpDisplayTime = null != config ? config.optLong("vimp_display_time", 1000) : 1000;
		info.adInfoConfig.vimpTimerInterval = null != config ? config.optLong("vimp_timer_interval", 1000) : 1000;

		JSONArray details = obj.optJSONArray("details");
		// A missing details array leaves the list empty; each entry must be an object with an
		// adnetwork_key, or parsing throws.
		for (int i = 0; null != details && i < details.length(); i++) {
			info.adInfoDetailArray.add(AdInfoDetail.parse(details.getJSONObject(i)));
		}

		JSONObject events = obj.optJSONObject("events");
		if (null != events) {
			Iterator<String> keys = events.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject event = events.getJSONObject(key);
				// Keyed by event name, such as "ad_nofill", which AdfurikunEventTracker looks up
				// through EventType keys; each entry needs a url, and interval defaults to 300.
				info.adInfoEventMap.put(key, new AdInfoEvent(event.getString("url"), event.optInt("interval", 300)));
			}
		}
		return info;
	}

	int getLoadMode() {
		return loadMode;
	}

	/**
	 * Seconds for which the server allows the info to be used from the cache.
	 */
	int getCacheExpiration() {
		return cacheExpiration;
	}

	int getCustomMaxKeyLength() {
		return customMaxKeyLength;
	}

	int getCustomMaxValueLength() {
		return customMaxValueLength;
	}

	int getCustomMaxKeyNum() {
		return customMaxKeyNum;
	}
}
