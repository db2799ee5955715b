package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One ad network of an ad info: its key, its ad id for reports, its weight per country code and
 * the network's own parameters.
 */
class AdInfoDetail {
	String adnetworkKey;
	String userAdId;
	HashMap<String, Integer> weight = new HashMap<>();
	String testMode;
	String html;
	private JSONObject param;

	static AdInfoDetail parse(JSONObject obj) throws JSONException {
		AdInfoDetail detail = new AdInfoDetail();
		// The only required key; without it the parse fails.
		detail.adnetworkKey = obj.getString("adnetwork_key");
		detail.userAdId = obj.optString("user_ad_id");
		detail.testMode = obj.optString("test_mode", "0");
		// Stays null when absent.
		detail.html = obj.optString("html", null);
		detail.param = obj.optJSONObject("param");
		JSONObject weight = obj.optJSONObject("weight");
		if (null != weight) {
			Iterator<String> keys = weight.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// A JSON null weight is kept as a null entry; a value that is not a number fails
				// the parse.
				detail.weight.put(key, weight.isNull(key) ? null : weight.getInt(key));
			}
		}
		return detail;
	}

	/**
	 * The network's parameters as strings, e.g. placement_id or zone_id.
	 */
	Bundle convertParamToBundle() {
		Bundle bundle = new Bundle();
		if (null != param) {
			Iterator<String> keys = param.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Nested objects and arrays are stored as their JSON text.
				bundle.putString(key, param.optString(key));
			}
		}
		return bundle;
	}
}
