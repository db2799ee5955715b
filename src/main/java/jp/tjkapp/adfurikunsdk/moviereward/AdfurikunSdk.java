/*
 * All state lives in one lazily created instance. The static methods look up an app id's mediator
 * under the map's lock and forward to it, doing nothing for an app id that was never added. init
 * must run first: it stores the application context that other code reads, and it registers the
 * lifecycle callbacks. Those callbacks route each activity event to the observers whose activity
 * matches, and they track the resumed activity.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.c.event.EventSender;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry point of the SDK: keeps the app's context and current activity, one mediator per reward
 * or interstitial app id, the app's movie listener, and the lifecycle observers, which it calls
 * for their own activity.
 */
public class AdfurikunSdk {
	private static AdfurikunSdk instance;
	private static String platformType = "android";
	/**
	 * Both platform values are static, so they outlive any one call and are read by ad info
	 * requests made after setPlatformInfo.
	 */
	private static String platformVersion = "";

	private Context appContext;
	private Activity currentActivity;
	ApplicationInfo appInfo;

	/**
	 * Keyed by app id; every access here synchronizes on the map itself.
	 */
	private final HashMap<String, MovieMediator> mediators = new HashMap<>();
	/**
	 * Guarded by its own lock; lifecycle events loop over a filtered copy built by getObservers,
	 * not over this list.
	 */
	private final ArrayList<AdfurikunLifeCycleObserver> observers = new ArrayList<>();
	private AdfurikunMovieListener movieListener;

	private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			for (AdfurikunLifeCycleObserver observer : getObservers(activity)) {
				observer.onStart();
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// The activity being resumed becomes current, so after init getCurrentActivity follows
			// the foreground activity.
			currentActivity = activity;
			for (AdfurikunLifeCycleObserver observer : getObservers(activity)) {
				observer.onResume();
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			for (AdfurikunLifeCycleObserver observer : getObservers(activity)) {
				observer.onPause();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			for (AdfurikunLifeCycleObserver observer : getObservers(activity)) {
				observer.onStop();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			for (AdfurikunLifeCycleObserver observer : getObservers(activity)) {
				observer.onDestroy();
			}
			// Cleared only when the destroyed activity is still the current one, so an activity
			// resumed in the meantime is kept.
			if (currentActivity == activity) {
				currentActivity = null;
			}
		}
	};

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized AdfurikunSdk getInstance() {
		if (null == instance) {
			instance = new AdfurikunSdk();
		}
		return instance;
	}

	/**
	 * The lifecycle callbacks are registered once per application.
	 */
	public static void init(Activity activity) {
		AdfurikunSdk sdk = getInstance();
		sdk.currentActivity = activity;
		Context context = activity.getApplicationContext();
		// Calls from other activities of the same application only update the current activity;
		// registering again would add the callbacks a second time and deliver each event twice.
		if (sdk.appContext != context) {
			sdk.appContext = context;
			sdk.appInfo = activity.getApplicationInfo();
			activity.getApplication().registerActivityLifecycleCallbacks(sdk.lifecycleCallbacks);
			EventSender.init(context);
		}
	}

	public static void addAppId(String appId, AdfurikunMovieType.AdType adType) {
		AdfurikunSdk sdk = getInstance();
		synchronized (sdk.mediators) {
			// A repeated add keeps the existing mediator and its ad type, even when a different
			// type is passed.
			if (!sdk.mediators.containsKey(appId)) {
				sdk.mediators.put(appId, new MovieMediator(appId, adType));
			}
		}
	}

	public static void removeAppId(String appId) {
		MovieMediator mediator;
		AdfurikunSdk sdk = getInstance();
		synchronized (sdk.mediators) {
			// The mediator is removed under the lock but destroyed outside it, so lookups are not
			// held up while its teardown is posted.
			mediator = sdk.mediators.remove(appId);
		}
		if (null != mediator) {
			mediator.destroy();
		}
	}

	/**
	 * Sent with each ad info request, e.g. ("cocos", "3.0.0").
	 */
	public static void setPlatformInfo(String type, String version) {
		platformType = type;
		platformVersion = version;
	}

	public static void setAdfurikunMovieListener(AdfurikunMovieListener listener) {
		getInstance().movieListener = listener;
	}

	public static void releaseAdfurikunMovieListener() {
		getInstance().movieListener = null;
	}

	public static void load(String appId) {
		MovieMediator mediator = getMediator(appId);
		if (null != mediator) {
			mediator.load();
		}
	}

	public static void startLoading(String appId) {
		MovieMediator mediator = getMediator(appId);
		if (null != mediator) {
			mediator.startLoading();
		}
	}

	public static void stopLoading(String appId) {
		MovieMediator mediator = getMediator(appId);
		if (null != mediator) {
			mediator.stopLoading();
		}
	}

	public static boolean isPrepared(String appId) {
		MovieMediator mediator = getMediator(appId);
		// False both for an unknown app id and for one with nothing ready.
		return null != mediator && mediator.isPrepared();
	}

	public static void play(String appId) {
		MovieMediator mediator = getMediator(appId);
		if (null != mediator) {
			mediator.play();
		}
	}

	public Context getAppContext() {
		return appContext;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void addLifeCycleObserver(AdfurikunLifeCycleObserver observer) {
		synchronized (observers) {
			// Duplicates are skipped, so an observer added twice still hears each event once.
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	public void removeLifeCycleObserver(AdfurikunLifeCycleObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	static String getPlatformType() {
		return platformType;
	}

	static String getPlatformVersion() {
		return platformVersion;
	}

	AdfurikunMovieListener getMovieListener() {
		return movieListener;
	}

	private static MovieMediator getMediator(String appId) {
		AdfurikunSdk sdk = getInstance();
		synchronized (sdk.mediators) {
			return sdk.mediators.get(appId);
		}
	}

	/**
	 * Observers are matched by reference to their activity. Because the matches are copied under
	 * the lock, an observer can add or remove observers from its callback without breaking the
	 * loops above.
	 */
	private ArrayList<AdfurikunLifeCycleObserver> getObservers(Activity activity) {
		ArrayList<AdfurikunLifeCycleObserver> list = new ArrayList<>();
		synchronized (observers) {
			for (AdfurikunLifeCycleObserver observer : observers) {
				if (observer.activity == activity) {
					list.add(observer);
				}
			}
		}
		return list;
	}
}
