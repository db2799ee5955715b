package jp.tjkapp.adfurikunsdk.moviereward;

import com.ad.util.HandlerUtils;

import java.util.ArrayList;

/**
 * Mediator of a native app id. load() tries the workers of the ad info's details one after the
 * other until one loads; the ad info goes to the owning AdfurikunMovieNativeAdBase and to the
 * listener set here.
 */
class NativeAdMovieMediator extends MovieMediatorCommon {
	private final AdfurikunMovieNativeAdBase base;
	private AdfurikunNativeAdLoadListener loadListener;
	/**
	 * Set only by load() and cleared by the first info or failure that answers it, so a fetch that
	 * no load waits on never starts a load or reports an error.
	 */
	private boolean loadRequested = false;
	private int loadIndex = 0;
	private NativeAdWorker loadingWorker;

	private final GetInfo.GetInfoListener loadInfoListener = new GetInfo.GetInfoListener() {
		@Override
		public void updateSuccess(AdInfo info) {
			getInfoListener.updateSuccess(info);
		}

		@Override
		public void updateFail(int code, String errorBody, Exception e) {
			getInfoListener.updateFail(code, errorBody, e);
			// Only a failed fetch that a load waits on reports NO_NETWORK; any other failure goes
			// only to the common listener.
			if (loadRequested) {
				loadRequested = false;
				notifyLoadError(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_NETWORK));
			}
		}
	};

	NativeAdMovieMediator(String appId, AdfurikunViewHolder viewHolder, AdfurikunMovieNativeAdBase base) {
		this.base = base;
		initialize(appId, AdfurikunMovieType.AdType.NATIVE_AD.value);
		setViewHolder(viewHolder);
	}

	void setLoadListener(AdfurikunNativeAdLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	void load() {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				start();
				resume();
				// Set before the fetch, so that info or a failure coming back from it finds the
				// load pending.
				loadRequested = true;
				AdInfo info = fetchAdInfo(loadInfoListener);
				if (null != info) {
					applyAdInfo(info, true, false);
				}
			}
		});
	}

	@Override
	protected void applyAdInfo(AdInfo info, boolean sendAppInit, boolean wasVps) {
		super.applyAdInfo(info, sendAppInit, wasVps);
		// The common handling runs for every info; only one that answers a pending load rebuilds
		// the workers.
		if (null == info || !loadRequested) {
			return;
		}
		loadRequested = false;
		// Each load gets workers of its own: one whose ad went to the app is its player view's
		// now, which destroys it when it takes the next ad; the others go on the main thread,
		// with their views.
		final ArrayList<AdnetworkWorkerCommon> previous = new ArrayList<>(workers);
		synchronized (workerQueue) {
			previous.removeAll(workerQueue);
			workerQueue.clear();
		}
		workers.clear();
		Util.post(new Runnable() {
			@Override
			public void run() {
				for (AdnetworkWorkerCommon worker : previous) {
					worker.destroy();
				}
			}
		});
		for (AdInfoDetail detail : info.adInfoDetailArray) {
			createWorker(detail);
		}
		// Each load starts again from the first detail's worker.
		loadIndex = 0;
		loadNext();
	}

	/**
	 * Runs on the caller's thread, the main thread, since the workers' views go with it.
	 */
	@Override
	protected void destroy() {
		super.destroy();
		// quitSafely lets messages already due run, then ends the handler's thread; a post made
		// after it does not run.
		handler.getLooper().quitSafely();
	}

	void onWorkerLoaded(final NativeAdWorker worker, final AdfurikunMovieNativeAdInfo info) {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				// Only the worker being loaded answers the load; later reports of a shown ad are
				// not a new load.
				if (worker != loadingWorker) {
					return;
				}
				loadingWorker = null;
				synchronized (workerQueue) {
					// Removing first keeps a worker in the queue once and moves it to the end.
					workerQueue.remove(worker);
					workerQueue.add(worker);
				}
				onAdNetworkReady(worker.getAdnetworkKey());
				notifyLoadFinish(info);
			}
		});
	}

	/**
	 * An error of the worker being loaded moves the load on to the next worker; an error of a
	 * loaded ad fails its play.
	 */
	void onWorkerError(final NativeAdWorker worker, final AdfurikunMovieError error, final AdfurikunMovieNativeAdInfo info) {
		HandlerUtils.post(handler, new Runnable() {
			@Override
			public void run() {
				if (worker != loadingWorker) {
					if (null != info) {
						Util.post(new Runnable() {
							@Override
							public void run() {
								info.notifyPlayFail(error);
							}
						});
					}
					return;
				}
				loadingWorker = null;
				// Past the last worker, the load fails with that worker's own error.
				loadIndex++;
				if (loadIndex < workers.size()) {
					loadNext();
				} else {
					notifyLoadError(error);
				}
			}
		});
	}

	private void loadNext() {
		// When no detail had a worker, the load fails with OTHER_ERROR.
		if (loadIndex >= workers.size()) {
			notifyLoadError(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR));
			return;
		}
		loadingWorker = (NativeAdWorker) workers.get(loadIndex);
		lookupIfMissing(loadingWorker, workerQueue);
		loadingWorker.preload();
	}

	/**
	 * Keys 6016 and 8999 have workers; the 8999 worker shows the HTML of every detail whose key
	 * starts with 8.
	 */
	private void createWorker(AdInfoDetail detail) {
		NativeAdWorker worker;
		// A null key matches neither and is logged and skipped.
		if ("6016".equals(detail.adnetworkKey)) {
			worker = new NativeAdWorker_6016();
		} else if ("8999".equals(detail.adnetworkKey)) {
			worker = new NativeAdWorker_8999();
		} else {
			LogUtil.debug("adfurikun", "no native worker for adnetwork " + detail.adnetworkKey);
			return;
		}
		addWorker(worker, detail);
	}

	private void notifyLoadFinish(final AdfurikunMovieNativeAdInfo info) {
		Util.post(new Runnable() {
			@Override
			public void run() {
				// The base hears first, then the listener, both on the main thread.
				base.notifyLoadFinish(info, appKey);
				if (null != loadListener) {
					loadListener.onNativeAdLoadFinish(info, appKey);
				}
			}
		});
	}

	private void notifyLoadError(final AdfurikunMovieError error) {
		Util.post(new Runnable() {
			@Override
			public void run() {
				base.notifyLoadError(error, appKey);
				if (null != loadListener) {
					loadListener.onNativeAdLoadError(error, appKey);
				}
			}
		});
	}
}
