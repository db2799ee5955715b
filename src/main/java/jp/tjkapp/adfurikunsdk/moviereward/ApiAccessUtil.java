/*
 * Each report builds a URL from the server address in the app's meta-data. The report name is
 * added as a path segment, followed by the ids and the caller's extra parameters. send requests it
 * and logs only the status code. Failures are logged and swallowed, so a lost report is not
 * retried and the caller never sees it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Impression, finish and click reports to the ad server, as GET requests with the custom
 * parameters added to the query. Callers run them off the main thread.
 */
class ApiAccessUtil {

	static void recImpression(String appId, String userAdId, String adId, String info, Map<String, String> params) {
		Uri.Builder builder = buildReport("impression", appId, userAdId, adId, params);
		// info is appended after the custom parameters, so it comes last, as in
		// .../impression?app_id=..&user_ad_id=..&ad_id=..&key=value&info=...
		builder.appendQueryParameter("info", info);
		send(builder);
	}

	static void recFinished(String appId, String userAdId, String adId, Map<String, String> params) {
		send(buildReport("finish", appId, userAdId, adId, params));
	}

	static void recClick(String appId, String userAdId, String adId, Map<String, String> params) {
		send(buildReport("click", appId, userAdId, adId, params));
	}

	private static Uri.Builder buildReport(String report, String appId, String userAdId, String adId, Map<String, String> params) {
		// Needs AdfurikunSdk.init to have run, since the meta-data is read through the stored
		// application context.
		String server = Util.getBundle(AdfurikunSdk.getInstance().getAppContext()).getString(GetInfo.SERVER_URL_KEY);
		Uri.Builder builder = Uri.parse(server).buildUpon().appendPath(report)
				.appendQueryParameter("app_id", appId)
				.appendQueryParameter("user_ad_id", userAdId)
				.appendQueryParameter("ad_id", adId);
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.appendQueryParameter(e.getKey(), e.getValue());
		}
		return builder;
	}

	private static void send(Uri.Builder builder) {
		String url = builder.build().toString();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// getResponseCode is what sends the request; the response body is never read.
			int code = connection.getResponseCode();
			connection.disconnect();
			LogUtil.detail("adfurikun", "report " + url + " : " + code);
		} catch (Exception e) {
			LogUtil.detail("adfurikun", "report failed " + url + " : " + e);
		}
	}
}
