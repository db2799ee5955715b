package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * Registered with AdfurikunSdk, it hears the lifecycle of its own activity.
 */
public abstract class AdfurikunLifeCycleObserver {
	protected String name;
	/**
	 * Only events of this activity reach the observer; activities are compared by identity, not
	 * equality.
	 */
	protected Activity activity;

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();
}
