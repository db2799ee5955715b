package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Base of the reward and interstitial workers. Their reports go to the mediator, which tells the
 * app's listener, and to the impression and finish reports.
 */
public abstract class AdnetworkWorker extends AdnetworkWorkerCommon {
	private boolean loading = false;
	private boolean playing = false;

	abstract String getAdnetworkName();

	abstract boolean isProvideTestMode();

	protected boolean isLoading() {
		return loading;
	}

	protected void setLoading(boolean loading) {
		this.loading = loading;
	}

	protected boolean isPlaying() {
		return playing;
	}

	protected void setPlaying(boolean playing) {
		this.playing = playing;
	}

	/**
	 * Both compare against the mediator's adType, so for any other type a worker answers false to
	 * both.
	 */
	protected boolean isRewardedType() {
		return AdfurikunMovieType.AdType.REWARD.value == mediator.adType;
	}

	protected boolean isInterstitialType() {
		return AdfurikunMovieType.AdType.INTERSTITIAL.value == mediator.adType;
	}

	/**
	 * The id a rewarded network gets for its user: the device id.
	 */
	protected String getUserId() {
		return adId;
	}

	protected String getLogName() {
		return getAdnetworkName() + "(" + getAdnetworkKey() + ")";
	}

	/**
	 * True while the app id's loading is stopped; a load result then is ignored.
	 */
	protected boolean isPreloadCanceled() {
		return mediator.isStopped();
	}

	/**
	 * Called at the end of initWorker: the worker starts with no load or showing in progress.
	 */
	protected void finishInit() {
		loading = false;
		playing = false;
		setFinished(false);
		LogUtil.detail("adfurikun", getLogName() + " : init finished");
	}

	protected void onLoaded() {
		getMovieMediator().onWorkerLoaded(this);
	}

	protected void onLoadFailed() {
		getMovieMediator().onWorkerLoadFailed(this);
	}

	/**
	 * The ad is on screen: the app hears the start.
	 */
	protected void onImpression() {
		getMovieMediator().notifyListener(MovieMediator.MovieEvent.START, getAdnetworkKey());
	}

	protected void onImpressionLogged() {
		// Impression and finish reports are sent apart from the app's start and close events.
		sendImpression();
	}

	protected void onDismissed() {
		sendFinished();
	}

	protected void onCompleted() {
		getMovieMediator().notifyListener(MovieMediator.MovieEvent.FINISH, getAdnetworkKey());
	}

	protected void onClosed() {
		// Cleared before the close event is sent, so the worker no longer counts as playing when
		// the app is told.
		playing = false;
		getMovieMediator().notifyListener(MovieMediator.MovieEvent.CLOSE, getAdnetworkKey());
	}

	/**
	 * The showing or the attempt is over; a played worker loads again in load mode 1.
	 */
	protected void onFinished() {
		playing = false;
		getMovieMediator().onWorkerFinished(this);
	}

	/**
	 * An error while playing fails the play; before it, it fails the load.
	 */
	protected void onError(int code, String message) {
		if (playing) {
			playing = false;
			mediator.onPlayError(getAdnetworkKey(), 0, code + ": " + message);
			// The app hears FAIL only for a play error; a load error goes through the mediator's
			// prepare-failure rule.
			getMovieMediator().notifyListener(MovieMediator.MovieEvent.FAIL, getAdnetworkKey());
		} else {
			onLoadFailed();
		}
	}

	protected void notifyPlayFail() {
		// Code 0 with a fixed message; while not playing this counts as a load failure.
		onError(0, "playback not completed");
	}

	private MovieMediator getMovieMediator() {
		return (MovieMediator) mediator;
	}
}
