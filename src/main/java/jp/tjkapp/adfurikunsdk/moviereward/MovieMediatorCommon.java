/*
 * Shared core of the movie-ad mediators. initialize creates the config fetcher (GetInfo), the
 * worker lists and a dedicated handler thread. All timed tasks run on that thread: the settings
 * refresh loop, the GetInfo retry and the no-fill timer. Fetched AdInfo goes through applyAdInfo,
 * whose loadMode decides whether the refresh loop and no-fill timer keep running. The lifecycle
 * methods start, resume, pause, stop and destroy move a state field that gates the tasks.
 * Ad-network lookup, ready, fill and error events go to the event tracker. initialize must come
 * before any other method.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.HandlerThread;

import com.common.device.DeviceInfo;
import com.common.util.AppUtils;
import com.ad.util.HandlerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

abstract class MovieMediatorCommon {
	protected String appKey;
	protected int adType;
	protected String deviceId;
	protected AdfurikunViewHolder viewHolder;
	protected String hashedId;
	protected int playCount;

	/**
	 * isStopped treats STOP and DESTROY as stopped. pause, resume, start and stop each return
	 * false when the move is refused.
	 */
	enum LifeCycleState { INIT, START, RESUME, PAUSE, STOP, DESTROY }
	private LifeCycleState lifeCycleState;

	protected boolean loaded = false;
	protected boolean appInitPending = true;
	protected boolean reloadEnabled = true;
	protected boolean autoReload = true;
	protected boolean debugEnabled = false;
	protected ArrayList<AdnetworkWorkerCommon> workers;
	protected LinkedList<AdnetworkWorkerCommon> workerQueue;

	protected Handler handler;

	protected GetInfo getInfo;
	/**
	 * On failure while running, cached info is used if getAdInfoWithRetry allows it. Otherwise
	 * loaded is set to true, which keeps the settings tasks from fetching until applyAdInfo clears
	 * it.
	 */
	protected GetInfo.GetInfoListener getInfoListener = new GetInfo.GetInfoListener() {
		@Override
		public void updateFail(int code, String errorBody, Exception e) {
			LogUtil.detail_i("adfurikun", "配信情報がありません。" + errorBody);

			if (!isStopped()) {
				AdInfo info = getAdInfoWithRetry();
				if (null != info) {
					applyAdInfo(info, false, false);
					return;
				}
				loaded = true;
			} else {
				loaded = false;
			}
		}

		@Override
		public void updateSuccess(AdInfo info) {
			retryCount = 0;
			if (null == info) {
				return;
			}

			// Successful fetches also send the one-time app-init event.
			applyAdInfo(info, true, false);
		}
	};

	/**
	 * -1 until an AdInfo supplies a mode. Mode 2 halts the refresh loop and the no-fill timer. A
	 * change from 2 to 1 restarts the refresh, and resume only restarts the no-fill timer in mode
	 * 1.
	 */
	protected int loadMode = -1;

	protected Map<String, AdNetworkReadyInfo> readyInfoMap;

	private int noFillCount;
	/**
	 * Seconds of empty queue before a no-fill event. Overwritten by the AD_NOFILL event interval
	 * on each tick.
	 */
	private int noFillInterval = 300;
	private boolean noFillTimerActive = false;
	private boolean adFillSent = false;
	protected Runnable noFillTask = null;

	protected int retryCount = 0;
	protected int maxRetry = 3;

	private boolean testModeCache;

	/**
	 * Applies fetched info even when it is null, in which case loadMode stays as it was. It then
	 * requeues itself through scheduleRefresh every 10 seconds, so the loop ends only when GetInfo
	 * is cancelled, loadMode is 2 or the mediator is destroyed.
	 */
	protected Runnable serverSettingsTask = new Runnable() {
		@Override
		public void run() {
			// 読み込んでいなかったら更新
			if (!loaded && !isStopped()) {
				AdInfo info = getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
				applyAdInfo(info, false, false);
			}

			// 次の予定を入れる
			HandlerUtils.postDelayed(handler, new Runnable() {
				@Override
				public void run() {
					scheduleRefresh(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
				}
			}, 10 * 1000);
		}
	};

	/**
	 * Applies only non-null info. Its follow-up schedules the server task, so after the first run
	 * the loop continues as the server-settings loop.
	 */
	protected Runnable sdkSettingsTask = new Runnable() {
		@Override
		public void run() {
			// 読み込んでいなかったら更新、1度読み込んでいたら更新しない
			if (!loaded && !isStopped()) {
				AdInfo info = getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
				if (null != info) {
					applyAdInfo(info, true, false);
				}
			}

			// 次の予定を入れる
			HandlerUtils.postDelayed(handler, new Runnable() {
				@Override
				public void run() {
					scheduleRefresh(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
				}
			}, 10 * 1000);
		}
	};

	private Runnable getInfoRetryTask = new Runnable() {
		@Override
		public void run() {
			if (isStopped()) {
				LogUtil.detail("adfurikun", "アプリ停止中: GetInfoRetryTaskを終了");
				return;
			}

			if (null != getInfo) {
				getInfo.forceUpdate();
			}
		}
	};

	/**
	 * Creates the no-fill runnable lazily and caches it, so the repost and removeCallbacks always
	 * refer to the same instance.
	 */
	private Runnable getNoFillTask() {

		if (noFillTask == null) {
			noFillTask = new Runnable() {
				@Override
				public void run() {
					// チェック間隔(秒)
					int time = 3;

					if (null != getInfo.getLatestAdInfo()) {
						AdInfoEvent ev = getInfo.getLatestAdInfo().adInfoEventMap.get(AdInfoEvent.EventType.AD_NOFILL.getKey());

						if (null != ev) {
							noFillInterval = ev.getInterval();

							// ワーカーが存在する場合
							if (!workers.isEmpty()) {
								// キューが空の場合
								if (workerQueue.isEmpty()) {
									// Each tick adds 3 seconds. With an interval of 300, a queue
									// left empty for 100 ticks sends one no-fill event and
									// restarts the count.
									noFillCount += time;
									if (noFillInterval <= noFillCount) {
										noFillCount = 0;
										long now = System.currentTimeMillis() / 1000 - noFillCount;
										AdfurikunEventTracker.INSTANCE.sendAdNoFill(MovieMediatorCommon.this, now);
									}
									adFillSent = false;
								}
								// キューに広告がある場合
								else if (!adFillSent) {
									noFillCount = 0;
									adFillSent = true;
									AdfurikunEventTracker.INSTANCE.sendAdFill(MovieMediatorCommon.this);
								}
							}
						}
					}

					// getNoFillTask() returns the cached runnable, so this repost is the same
					// instance stop/pause can remove. A stop or pause while this runs ends it.
					if (noFillTimerActive) {
						HandlerUtils.postDelayed(handler, getNoFillTask(), time * 1000);
					}
				}
			};
		}

		return noFillTask;
	}

	/**
	 * Creates the view holder on first use and resizes it afterwards.
	 */
	protected void setViewHolderSize(int width, int height) {
		if (null == viewHolder) {
			viewHolder = new AdfurikunViewHolder(width, height);
		} else {
			viewHolder.setWidth(width);
			viewHolder.setHeight(height);
		}
	}

	/**
	 * SDK初期化
	 * @param app_id 申請済みのアプリID
	 */
	protected void initialize(String app_id, int adType) {
		// The current time is mixed in, so each initialize gives a different hashed ID for the
		// same app.
		hashedId = AppUtils.hash(System.currentTimeMillis() + app_id);

		appKey = app_id;
		this.adType = adType;
		deviceId = DeviceInfo.getDeviceId();
		getInfo = new GetInfo(appKey, deviceId, adType);

		String handlerName = "adfurikun_movie_reward";
		// The native ad type gets its own thread name; all others share the reward name.
		if (AdfurikunMovieType.AdType.NATIVE_AD.value == adType) {
			handlerName = "adfurikun_native_ad_movie";
		}
		// One thread per mediator. All posted tasks run on it one after another.
		HandlerThread thread = new HandlerThread(handlerName);
		thread.start();
		handler = new Handler(thread.getLooper());
		workers = new ArrayList<>();
		workerQueue = new LinkedList<>();

		readyInfoMap = new HashMap<>();
		lifeCycleState = LifeCycleState.INIT;
	}

	protected void applyAdInfo(AdInfo info, boolean sendAppInit, boolean wasVps) {

		if (sendAppInit) {
			sendAppInitOnce();
		}

		// The old mode is kept to detect a change from 2 to 1. A null info leaves loadMode
		// unchanged.
		int oldLoadMode = loadMode;
		if (null != info) {
			loadMode = info.getLoadMode();
		}

		if (2 == loadMode) {
			stopNoFillTimer();

			// 設定更新タスクを止める
			HandlerUtils.removeCallbacks(handler, serverSettingsTask);
			HandlerUtils.removeCallbacks(handler, sdkSettingsTask);
		}
		// loadModeが2から1に変わった場合、設定更新を再開する
		else if (2 == oldLoadMode && 1 == loadMode) {
			scheduleRefresh(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
		}

		// Always resets loaded, so the next settings task refetches.
		loaded = false;
	}

	protected AdInfo getCurrentAdInfo() {
		if (getInfo != null) {
			return getInfo.getCachedAdInfo();
		}
		return null;
	}

	protected void setViewHolder(AdfurikunViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	protected void setGetInfoListener(GetInfo.GetInfoListener listener) {
		if (null != getInfo) {
			getInfo.setGetInfoListener(listener);
		}
	}

	protected AdInfo fetchAdInfo(GetInfo.GetInfoListener listener) {
		if (null != getInfo) {
			getInfo.setGetInfoListener(listener);
			return getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
		}
		return null;
	}

	/**
	 * Sends the app-init event only on the first call.
	 */
	protected void sendAppInitOnce() {
		if (appInitPending) {
			AdfurikunEventTracker.INSTANCE.sendAppInit(this);
			appInitPending = false;
		}
	}

	/**
	 * Starts a non-reload lookup only when the worker is not in the given list.
	 */
	protected void lookupIfMissing(AdnetworkWorkerCommon worker, List<AdnetworkWorkerCommon> list) {
		if (null == worker || null == list) {
			return;
		}

		String key = worker.getAdnetworkKey();
		if (!list.contains(worker)) {
			lookupAdNetwork(key, false);
		}
	}

	/**
	 * Posts the settings task at once. The task's own 10-second repost creates the polling
	 * interval.
	 */
	protected void scheduleRefresh(GetInfo.CacheExpirationSettings settings_type) {
		if (null != getInfo && getInfo.isGetInfoCanceled()) {
			return;
		}

		if (2 == loadMode) {
			return;
		}

		if (lifeCycleState != MovieMediatorCommon.LifeCycleState.DESTROY) {
			if (settings_type == GetInfo.CacheExpirationSettings.SERVER_SETTINGS) {
				HandlerUtils.post(handler, serverSettingsTask);
			} else {
				HandlerUtils.post(handler, sdkSettingsTask);
			}
		}

	}

	/**
	 * The first lookup, or any reload, records a fresh start time and sends a lookup event.
	 * Repeated non-reload lookups only raise the retry count. For example, three lookups without a
	 * ready send one event and leave the count at 2.
	 */
	protected void lookupAdNetwork(String adnetworkKey, boolean isReload) {
		if (containsReadyInfo(adnetworkKey) && !isReload) {
			if (null != readyInfoMap) {
				AdNetworkReadyInfo readyInfo = readyInfoMap.get(adnetworkKey);
				if (null != readyInfo) {
					readyInfo.setRetryCount(readyInfo.getRetryCount() + 1);
				}
			}
		} else {
			if (null != readyInfoMap) {
				readyInfoMap.put(adnetworkKey, new AdNetworkReadyInfo(adnetworkKey, System.currentTimeMillis()));
			}
			AdfurikunEventTracker.INSTANCE.sendAdLookup(this, adnetworkKey);
		}
	}

	/**
	 * Only acts on a pending lookup. Removing the entry means the next lookup for that network
	 * starts a new record and event.
	 */
	protected void onAdNetworkReady(String adnetworkKey){
		if (containsReadyInfo(adnetworkKey)) {
			AdNetworkReadyInfo readyInfo = readyInfoMap.get(adnetworkKey);
			if (null != readyInfo) {
				readyInfo.setReadyTime(System.currentTimeMillis());
				AdfurikunEventTracker.INSTANCE.sendAdReady(this, adnetworkKey, readyInfo.getRetryCount(), readyInfo.getTryTime());
				readyInfoMap.remove(adnetworkKey);
			}
		}
	}

	protected void onPlayError(String adnetworkKey, int timeout, String error) {
		EventErrorInfo errorInfo = new EventErrorInfo("play_error", timeout, error);
		AdfurikunEventTracker.INSTANCE.sendVideoError(this, adnetworkKey, errorInfo);
	}

	protected void sendExpiredError(String adnetworkKey) {
		EventErrorInfo errorInfo = new EventErrorInfo("expired");
		AdfurikunEventTracker.INSTANCE.sendVideoError(this, adnetworkKey, errorInfo);
	}

	protected void onNetworkError() {
		EventErrorInfo errorInfo = new EventErrorInfo("network_error");
		AdfurikunEventTracker.INSTANCE.sendVideoError(this, null, errorInfo);
	}

	protected boolean containsReadyInfo(String adnetworkKey) {
		if (null != readyInfoMap) {
			return readyInfoMap.containsKey(adnetworkKey);
		}
		return false;
	}

	protected void onQueueEmpty() {
		EventErrorInfo errorInfo = new EventErrorInfo("queue_empty");
		AdfurikunEventTracker.INSTANCE.sendVideoError(this, null, errorInfo);
	}

	/**
	 * Settings tasks are removed before GetInfo is destroyed. After this, readyInfoMap is null, so
	 * the ready-info helpers skip their work.
	 */
	protected void destroy() {
		lifeCycleState = LifeCycleState.DESTROY;

		HandlerUtils.removeCallbacks(handler, serverSettingsTask);
		HandlerUtils.removeCallbacks(handler, sdkSettingsTask);

		if (null != getInfo) {
			getInfo.destroy();
		}

		if (null != readyInfoMap) {
			readyInfoMap.clear();
			readyInfoMap = null;
		}
		
		HandlerUtils.removeCallbacks(handler, getInfoRetryTask);

		if (null != noFillTask) {
			HandlerUtils.removeCallbacks(handler, noFillTask);
			noFillTask = null;
		}

		for (int i = 0; i < workers.size(); i++) {
			AdnetworkWorkerCommon worker = workers.get(i);
			if (null != worker) {
				worker.destroy();
			}
		}
		workerQueue.clear();
		workers.clear();
	}

	/**
	 * Does nothing while a task is cached, so repeated calls never post a second copy.
	 */
	protected void startNoFillTimer() {
		if (null == noFillTask) {
			// 配信時間をリセット
			noFillCount = 0;
			noFillTimerActive = true;
			HandlerUtils.post(handler, getNoFillTask());
		}
	}

	protected void stopNoFillTimer() {
		if (null != noFillTask) {
			// 配信時間をリセット
			noFillCount = 0;
			noFillTimerActive = false;
			HandlerUtils.removeCallbacks(handler, noFillTask);
			noFillTask = null;
		}
	}

	protected void clearReadyInfo() {
		if (null != readyInfoMap) {
			readyInfoMap.clear();
		}
	}

	protected boolean isStopped() {
		return lifeCycleState == LifeCycleState.STOP || lifeCycleState == LifeCycleState.DESTROY;
	}

	/**
	 * The head of the queue decides the result. When the queue is empty, the last value seen is
	 * returned, which is false if the queue has never had a worker.
	 */
	public boolean isTestMode() {
		if (!workerQueue.isEmpty()) {
			testModeCache = workerQueue.peek().testMode;
		}
		return testModeCache;
	}

	protected LinkedList<AdnetworkWorkerCommon> getWorkerQueue() {
		return workerQueue;
	}

	/**
	 * The wait grows as (retryCount % 5)² × 30 s: 0, 30, 120, 270 and 480 s, then 0 again. From
	 * the fourth attempt on, a cached AdInfo is returned at once and the counter resets.
	 */
	protected AdInfo getAdInfoWithRetry() {
		AdInfo info = getCurrentAdInfo();

		// 3 回を超えてリトライした後、キャッシュがあればそれを返す
		if (2 < retryCount && null != info) {
			retryCount = 0;
			return info;
		} else {
			// (n % 5)の二乗 × 30秒の間隔でリトライ
			int index = retryCount % 5;
			int wait = index * index * 30;
			retryCount++;
			HandlerUtils.postDelayed(handler, getInfoRetryTask, wait * 1000L);
			return null;
		}
	}

	/**
	 * Removes the no-fill callback but keeps the cached task, so resume can post the same instance
	 * again. A stopped mediator cannot be paused.
	 */
	protected boolean pause() {
		if (lifeCycleState == LifeCycleState.PAUSE) {
			return false;
		} else if (lifeCycleState == LifeCycleState.STOP) {
			return false;
		}
		lifeCycleState = LifeCycleState.PAUSE;
		if (null != noFillTask) {
			noFillTimerActive = false;
			HandlerUtils.removeCallbacks(handler, noFillTask);
		}
		return true;
	}

	protected boolean resume() {
		if (lifeCycleState == LifeCycleState.RESUME) {
			return false;
		}
		lifeCycleState = LifeCycleState.RESUME;
		if (1 == loadMode && !noFillTimerActive) {
			noFillTimerActive = true;
			HandlerUtils.post(handler, getNoFillTask());
		}
		return true;
	}

	/**
	 * Refused while started or resumed. GetInfo must exist, so initialize has to come first.
	 */
	protected boolean start() {

		if (lifeCycleState == LifeCycleState.START) {
			return false;
		} else if (lifeCycleState == LifeCycleState.RESUME) {
			return false;
		}

		lifeCycleState = LifeCycleState.START;

		getInfo.setGetInfoListener(getInfoListener);

		return true;
	}

	/**
	 * Changes only the state. Posted tasks are not removed, but they check isStopped and skip
	 * their work.
	 */
	protected boolean stop() {

		if (lifeCycleState == LifeCycleState.STOP) {
			return false;
		}


		lifeCycleState = LifeCycleState.STOP;

		return true;
	}
	/**
	 * Returns the first worker whose key equals the given key, or null if none does.
	 */
	protected AdnetworkWorkerCommon findWorker(String adnetworkKey) {
		for (AdnetworkWorkerCommon worker : workers) {
			if (adnetworkKey.equals(worker.getAdnetworkKey())) {
				return worker;
			}
		}
		return null;
	}

	/**
	 * An enabled worker is set up for its detail, initialised and added to the workers.
	 */
	protected void addWorker(AdnetworkWorkerCommon worker, AdInfoDetail detail) {
		if (worker.isEnable()) {
			worker.setup(detail, this);
			worker.initWorker();
			workers.add(worker);
		}
	}
}
