/*
 * Base class for one ad network's worker. setup copies the app key, device ID, handler and the
 * network's detail from the mediator, then subclasses supply initWorker, the enable and prepared
 * checks and whichever lifecycle hooks they need, which otherwise do nothing. setParams filters
 * caller key/value pairs into customParams. The send methods report impressions, finishes and
 * clicks with those pairs on new threads. setup clears customParams, so setParams has to be called
 * after setup.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.os.Handler;

import com.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

abstract class AdnetworkWorkerCommon {
	protected int index;
	protected String adnetworkKey;
	protected String packageName;
	protected String declaredPackageName;
	protected String appId;
	protected String adId;
	protected String userAdId;
	protected Bundle params;
	protected MovieMediatorCommon mediator;

	/**
	 * Per-country weight. setup only assigns it when the current country code maps to a non-null
	 * value, so otherwise it keeps its previous value (0 on a new worker).
	 */
	protected int weight;
	protected boolean testMode;

	protected boolean prepared = false;
	/**
	 * Only changed through setFinished and read through isFinished.
	 */
	private boolean finished = false;

	protected Map<String, String> customParams = new HashMap<>();
	protected Handler handler;

	abstract void initWorker();
	protected void destroy() {
		customParams.clear();
	}
	abstract boolean isEnable();
	abstract String getAdnetworkKey();
	abstract boolean isPrepared();

	protected void onPrepare() { }
	protected void preload() { }
	protected void resume() { }
	protected void onLoad() { }
	protected void onShow() { }
	protected void play() { }
	protected void onStop() { }

	public void update(Bundle bundle) {}

	/*
		view size
	 */
	protected void setViewSize(int width, int height) {
		mediator.setViewHolderSize(width, height);
	}

	/*
		params
	 */
	private boolean validateParam(String name) {
		// Only ASCII letters, digits, underscore and hyphen are allowed; setParams never passes an
		// empty key here.
		return Util.matches(name, "[a-zA-Z0-9_-]*");
	}
	/**
	 * Rebuilds customParams from scratch, so a null map leaves it empty rather than keeping the
	 * previous values.
	 */
	protected void setParams(Map<String, String> params) {
		customParams.clear();

		if (null == params) {
			return;
		}

		// Fallback limits, used when the mediator or its latest AdInfo is absent. Otherwise the
		// AdInfo limits replace them.
		int maxKeyLen = 50;
		int maxValueLen = 100;
		int maxKeyCount = 50;

		if (null != mediator && null != mediator.getInfo) {
			AdInfo adInfo = mediator.getInfo.getLatestAdInfo();
			if (null != adInfo) {
				maxKeyLen = adInfo.getCustomMaxKeyLength();
				maxValueLen = adInfo.getCustomMaxValueLength();
				maxKeyCount = adInfo.getCustomMaxKeyNum();
			}
		}

		boolean isValid = true;
		for (Map.Entry<String, String> e : params.entrySet()) {
			// The count cap is checked before each entry, so at most maxKeyCount pairs are kept,
			// taken in the map's iteration order.
			if (customParams.size() >= maxKeyCount) {
				break;
			}
			String key = e.getKey();
			String value = e.getValue();

			// keyが空の場合、入れ込まない
			// （valueのnullは空文字として扱う）
			if (null == key || key.length() <= 0) {
				continue;
			}
			// A bad key or a non-empty bad value drops the whole pair. For example,
			// "user_id"="abc" is kept, while "user id"="abc" and "tag"="a.b" are both skipped and
			// trigger the log below.
			if (!validateParam(key) ||
				(null != value && value.length() > 0 && !validateParam(value))) {
				// 半角英数字、ハイフン、アンダーバー以外禁止
				// ※キーが無効の場合だけでなく、有効でもバリューが無効の場合は
				//   渡さない事にする
				isValid = false;
				continue;
			}
			// Truncation comes after validation, so a valid 60-character key is cut to its first
			// 50 characters with the default limit. Two long keys sharing a prefix then collide,
			// and the later one overwrites the earlier.
			if (key.length() > maxKeyLen) {
				key = key.substring(0, maxKeyLen);
			}
			if (null != value && value.length() > maxValueLen) {
				value = value.substring(0, maxValueLen);
			}
			// A null or empty value is stored as "".
			customParams.put(key, (null != value) ? value : "");
		}

		// 無効なパラメータがあった場合はログを出す
		if (!isValid) {
			LogUtil.debug_i("adfurikun", "invalid params [a-zA-Z0-9_-]");
		}
	}
	protected Map<String, String> getParams() {
		return customParams;
	}

	/**
	 * The mediator must already be initialised, since its handler, app key and device ID are
	 * copied here.
	 */
	protected void setup(AdInfoDetail detail, MovieMediatorCommon mediator) {
		handler = mediator.handler;
		appId = mediator.appKey;
		params = detail.convertParamToBundle();
		adId = mediator.deviceId;
		userAdId = detail.userAdId;
		adnetworkKey = detail.adnetworkKey;

		String countryCode = Util.getCurrentCountryCode();
		if (detail.weight.containsKey(countryCode)) {
			Integer val = detail.weight.get(countryCode);
			if (null != val) {
				weight = val;
			}
		}
		this.mediator = mediator;

		// Lowercased, so checkPackageName only matches a lowercase declaredPackageName.
		packageName = AdfurikunSdk.getInstance().appInfo.packageName.toLowerCase();
		// Test mode is on only when the detail's flag is exactly "1".
		testMode = "1".equals(detail.testMode);

		customParams.clear();
	}

	protected void setFinished(boolean isFinished) {
		finished = isFinished;
	}

	/**
	 * Returns true only when both strings are non-empty and the class can be loaded by name, which
	 * shows the network's SDK is on the classpath.
	 */
	protected boolean isSdkAvailable(String name, String className) {
		if (AppUtils.isEmpty(name)) {
			return false;
		}

		if (AppUtils.isEmpty(className)) {
			return false;
		}

		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException ex) {
			// 基本、ここには来ない上、もし来たとしても
			// 当該アドネットワークを利用した広告が出ない
			// だけなのでログのみ
			LogUtil.detail_i("adfurikun", name + " : sdk not found.");
		}

		return false;
	}

	/**
	 * Uses packageName, so setup must run first. A mismatch logs a bilingual warning and returns
	 * false.
	 */
	protected boolean checkPackageName() {
		if (!packageName.equals(declaredPackageName)) {
			LogUtil.debug_w("adfurikun", "*******************************************************");
			LogUtil.debug_w("adfurikun", "It is different from the package name that is declared.");
			LogUtil.debug_w("adfurikun", "Please AppID is sure not wrong.");
			LogUtil.debug_w("adfurikun", "アプリのパッケージ名が申告されているものと違うようです。");
			LogUtil.debug_w("adfurikun", "広告枠IDが間違っていないか確認してください。");
			LogUtil.debug_w("adfurikun", "アプリのパッケージ名: " + packageName);
			LogUtil.debug_w("adfurikun", "申請中のパッケージ名: " + declaredPackageName);
			LogUtil.debug_w("adfurikun", "*******************************************************");
			return false;
		}
		return true;
	}

	protected AdfurikunViewHolder getViewHolder() {
		return mediator.viewHolder;
	}

	/**
	 * Test entry points that just call the preload and play hooks.
	 */
	public void testLoad() {preload();}
	public void testPlay() {play();}

	/**
	 * Each report starts its own thread. The thread reads the live customParams map when it runs,
	 * so a setParams call made before then changes what is sent.
	 */
	protected void sendImpression() {
		new Thread(new Runnable() {
			@Override public void run() {
				ApiAccessUtil.recImpression(appId, userAdId, adId, "", getParams());
			}
		}).start();
	}
	protected void sendFinished() {
		new Thread(new Runnable() {
			@Override public void run() {
				ApiAccessUtil.recFinished(appId, userAdId, adId, getParams());
			}
		}).start();
	}
	protected boolean isFinished() {
		return finished;
	}
	protected void sendClick() {
		new Thread(new Runnable() {
			@Override public void run() {
				ApiAccessUtil.recClick(appId, userAdId, adId, getParams());
			}
		}).start();
	}
}
