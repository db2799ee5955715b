package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an app id's ad info from the ad server, whose address is the app's meta-data
 * adfurikun_server_url, and keeps the last one in the app's preferences. Requests run on the
 * calling thread, which is the mediator's handler thread, and the listener is called there too.
 */
class GetInfo {
	static final String SERVER_URL_KEY = "adfurikun_server_url";
	private static final String PREF_NAME = "adfurikun_adinfo";

	/**
	 * SERVER_SETTINGS uses the cache only within the expiration the server gave; SDK_SETTINGS
	 * uses any cached info and fetches only when there is none.
	 */
	enum CacheExpirationSettings { SERVER_SETTINGS, SDK_SETTINGS }

	interface GetInfoListener {
		void updateSuccess(AdInfo info);

		void updateFail(int code, String errorBody, Exception e);
	}

	private final String appKey;
	private final String deviceId;
	private final int adType;
	private GetInfoListener listener;
	private AdInfo latestAdInfo;
	private boolean canceled = false;

	GetInfo(String appKey, String deviceId, int adType) {
		this.appKey = appKey;
		this.deviceId = deviceId;
		this.adType = adType;
	}

	void setGetInfoListener(GetInfoListener listener) {
		this.listener = listener;
	}

	AdInfo getAdInfo(CacheExpirationSettings settings) {
		AdInfo cached = getCachedAdInfo();
		if (null != cached) {
			// A missing save time reads as 0, so the age is huge and SERVER_SETTINGS fetches.
			long age = System.currentTimeMillis() - getPrefs().getLong(appKey + "_time", 0);
			// The expiration is in seconds: an expiration of 600 keeps the cache for 600000 ms.
			if (CacheExpirationSettings.SDK_SETTINGS == settings || age < cached.getCacheExpiration() * 1000L) {
				latestAdInfo = cached;
				return cached;
			}
		}
		// A failed fetch returns null here, with no fallback to the expired cache.
		return fetch();
	}

	/**
	 * The newest info this instance has, fetched or read from the cache.
	 */
	AdInfo getAdInfo() {
		return null != latestAdInfo ? latestAdInfo : getCachedAdInfo();
	}

	AdInfo getLatestAdInfo() {
		return latestAdInfo;
	}

	AdInfo getCachedAdInfo() {
		String json = getPrefs().getString(appKey, null);
		if (null == json) {
			return null;
		}
		try {
			return AdInfo.parse(json);
		} catch (Exception e) {
			return null;
		}
	}

	void forceUpdate() {
		fetch();
	}

	boolean isGetInfoCanceled() {
		return canceled;
	}

	void destroy() {
		canceled = true;
		listener = null;
	}

	private AdInfo fetch() {
		// After destroy nothing is fetched and the listener is not called.
		if (canceled) {
			return null;
		}
		String body = null;
		int code = -1;
		try {
			String server = Util.getBundle(AdfurikunSdk.getInstance().getAppContext()).getString(SERVER_URL_KEY);
			Uri uri = Uri.parse(server).buildUpon().appendPath("adinfo")
					.appendQueryParameter("app_id", appKey)
					.appendQueryParameter("device_id", deviceId)
					.appendQueryParameter("ad_type", String.valueOf(adType))
					.appendQueryParameter("platform", AdfurikunSdk.getPlatformType())
					.appendQueryParameter("platform_version", AdfurikunSdk.getPlatformVersion())
					.build();
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			code = connection.getResponseCode();
			// Error responses are read from the error stream so the body can go to updateFail.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			body = readAll(in);
			connection.disconnect();
			// Only 200 is accepted; any other code, other 2xx codes included, fails with the body
			// already read.
			if (200 != code) {
				throw new IllegalStateException("HTTP " + code);
			}
			AdInfo info = AdInfo.parse(body);
			// Saved only after the body parses, so the cache never holds an unparseable body.
			// apply writes in the background.
			getPrefs().edit().putString(appKey, body).putLong(appKey + "_time", System.currentTimeMillis()).apply();
			latestAdInfo = info;
			if (null != listener) {
				listener.updateSuccess(info);
			}
			return info;
		} catch (Exception e) {
			LogUtil.detail("adfurikun", "getInfo failed: " + e);
			if (null != listener) {
				listener.updateFail(code, body, e);
			}
			return null;
		}
	}

	private SharedPreferences getPrefs() {
		return AdfurikunSdk.getInstance().getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (null != in) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		// Decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
