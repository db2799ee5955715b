package jp.tjkapp.adfurikunsdk.moviereward;

import com.ad.util.HandlerUtils;

/**
 * Mediator of a reward or interstitial app id. It builds a worker for each detail of the ad info
 * that has a network here, preloads them (at each refresh in load mode 1, on load() in load mode
 * 2), queues the workers in the order they became ready and plays the head of the queue.
 */
class MovieMediator extends MovieMediatorCommon {
	enum MovieEvent { PREPARE_SUCCESS, PREPARE_FAILURE, START, FINISH, FAIL, CLOSE }

	/**
	 * Never cleared, so stopping and starting again does not schedule a second refresh.
	 */
	private boolean refreshScheduled = false;
	/**
	 * Makes the next applied ad info preload in any load mode; cleared once used.
	 */
	private boolean loadRequested = false;
	private AdnetworkWorker playingWorker;

	MovieMediator(String appId, AdfurikunMovieType.AdType adType) {
		initialize(appId, adType.value);
	}

	/**
	 * Called as the activity resumes; the refresh that runs every 10 seconds is started once.
	 */
	void startLoading() {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				start();
				resume();
				if (!refreshScheduled) {
					refreshScheduled = true;
					scheduleRefresh(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
				}
			}
		});
	}

	void stopLoading() {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				pause();
				stop();
			}
		});
	}

	/**
	 * Preloads every worker now, whatever the load mode.
	 */
	void load() {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				// Set before the ad info is read, so the preload also happens in load mode 2.
				loadRequested = true;
				AdInfo info = getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
				if (null != info) {
					applyAdInfo(info, true, false);
				}
			}
		});
	}

	boolean isPrepared() {
		// True when any queued worker is prepared, even if one ahead of it has expired.
		synchronized (workerQueue) {
			for (AdnetworkWorkerCommon worker : workerQueue) {
				if (worker.isPrepared()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Plays the first queued worker that is still prepared; the ones before it have expired.
	 */
	void play() {
		AdnetworkWorker worker = null;
		synchronized (workerQueue) {
			while (null == worker && !workerQueue.isEmpty()) {
				AdnetworkWorkerCommon head = workerQueue.poll();
				if (head.isPrepared()) {
					worker = (AdnetworkWorker) head;
				} else {
					sendExpiredError(head.getAdnetworkKey());
				}
			}
		}
		if (null == worker) {
			// With nothing to play, the failure is logged as an empty queue or as no network, and
			// the app gets FAIL with a null adnetworkKey.
			if (com.adlib.util.AppUtils.isConnected(AdfurikunSdk.getInstance().getAppContext())) {
				onQueueEmpty();
			} else {
				onNetworkError();
			}
			notifyListener(MovieEvent.FAIL, null);
			return;
		}
		// Counted only when a worker is actually played.
		playCount++;
		playingWorker = worker;
		worker.play();
	}

	@Override
	protected void applyAdInfo(AdInfo info, boolean sendAppInit, boolean wasVps) {
		super.applyAdInfo(info, sendAppInit, wasVps);
		if (null == info) {
			return;
		}
		for (AdInfoDetail detail : info.adInfoDetailArray) {
			if (null == findWorker(detail.adnetworkKey)) {
				createWorker(detail);
			}
		}
		if (1 == loadMode) {
			startNoFillTimer();
		}
		// loadRequested is used up here, so one load() causes one preload.
		if (1 == loadMode || loadRequested) {
			loadRequested = false;
			for (AdnetworkWorkerCommon worker : workers) {
				preloadWorker((AdnetworkWorker) worker);
			}
		}
	}

	@Override
	protected void destroy() {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				// The cleanup runs on the handler thread before its looper quits. quitSafely still
				// runs the messages already due, and drops ones posted later.
				MovieMediator.super.destroy();
				handler.getLooper().quitSafely();
			}
		});
	}

	void onWorkerLoaded(final AdnetworkWorker worker) {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				boolean wasEmpty;
				synchronized (workerQueue) {
					wasEmpty = workerQueue.isEmpty();
					// A worker that reports loaded twice is queued only once.
					if (!workerQueue.contains(worker)) {
						workerQueue.add(worker);
					}
				}
				onAdNetworkReady(worker.getAdnetworkKey());
				// The app hears prepare success only when the queue goes from empty to one worker,
				// not once for each ready worker.
				if (wasEmpty) {
					notifyListener(MovieEvent.PREPARE_SUCCESS, worker.getAdnetworkKey());
				}
			}
		});
	}

	/**
	 * The app hears a prepare failure once no worker is ready or still loading.
	 */
	void onWorkerLoadFailed(final AdnetworkWorker worker) {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				synchronized (workerQueue) {
					// A failed worker leaves the queue, and failure is reported only when the
					// queue is empty and no worker is still loading.
					workerQueue.remove(worker);
					if (!workerQueue.isEmpty()) {
						return;
					}
				}
				for (AdnetworkWorkerCommon other : workers) {
					if (((AdnetworkWorker) other).isLoading()) {
						return;
					}
				}
				notifyListener(MovieEvent.PREPARE_FAILURE, worker.getAdnetworkKey());
			}
		});
	}

	void onWorkerFinished(final AdnetworkWorker worker) {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				// Only the worker started by play is reloaded; a finish reported by any other
				// worker is ignored.
				if (playingWorker == worker) {
					playingWorker = null;
					// In load mode 2, or while stopped, the worker waits for the next load() or
					// refresh.
					if (1 == loadMode && !isStopped()) {
						preloadWorker(worker);
					}
				}
			}
		});
	}

	/**
	 * Delivers an event to the app's movie listener on the main thread.
	 */
	void notifyListener(final MovieEvent event, final String adnetworkKey) {
		// The listener is read on the main thread, so a listener released before the post runs
		// gets nothing.
		Util.post(new Runnable() {
			@Override
			public void run() {
				AdfurikunMovieListener listener = AdfurikunSdk.getInstance().getMovieListener();
				if (null == listener) {
					return;
				}
				MovieData data = new MovieData(appKey, adnetworkKey);
				switch (event) {
					case PREPARE_SUCCESS:
						listener.onPrepareSuccess(appKey);
						break;
					case PREPARE_FAILURE:
						listener.onPrepareFailure(appKey, new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR));
						break;
					case START:
						listener.onStartPlaying(data);
						break;
					case FINISH:
						listener.onFinishedPlaying(data);
						break;
					case FAIL:
						listener.onFailedPlaying(data);
						break;
					case CLOSE:
						listener.onAdClose(data);
						break;
				}
			}
		});
	}

	private void createWorker(AdInfoDetail detail) {
		AdnetworkWorker worker;
		// Details whose key has no worker here are logged and skipped.
		if ("6016".equals(detail.adnetworkKey)) {
			worker = new AdnetworkWorker_6016();
		} else if ("6000".equals(detail.adnetworkKey)) {
			worker = new AdnetworkWorker_AppLovin();
		} else {
			LogUtil.debug("adfurikun", "no worker for adnetwork " + detail.adnetworkKey);
			return;
		}
		addWorker(worker, detail);
	}

	/**
	 * A worker that is queued, loading or playing is left alone; one that has played loads again,
	 * even where its network still calls the shown ad prepared.
	 */
	private void preloadWorker(AdnetworkWorker worker) {
		synchronized (workerQueue) {
			if (workerQueue.contains(worker)) {
				return;
			}
		}
		if (worker.isLoading() || worker == playingWorker) {
			return;
		}
		lookupIfMissing(worker, workerQueue);
		worker.preload();
	}
}
