/*
 * Counts playback time in milliseconds on a single-thread scheduler and reports each tick to a
 * listener on the thread that called start. start stops any earlier run and schedules a fresh
 * task. Each tick is posted to a handler, where elapsed grows by the interval and the executor
 * shuts down once total is reached. setElapsed lets the caller resync elapsed with the real
 * position between ticks.
 */
package com.ad.view;

import android.os.Handler;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.ad.util.HandlerUtils;

class ProgressTimer {

	private TickListener listener;

	private ScheduledExecutorService executor = null;

	private TickTask task;

	private long interval;

	private int total;

	private int elapsed;

	/**
	 * Maps a scheduler thread id to the hash code of the first task that ran on it. A task runs
	 * its tick only when it owns its thread's entry.
	 */
	private ConcurrentHashMap<Long, Integer> threadMarkers = new ConcurrentHashMap<Long, Integer>();

	public ProgressTimer(long interval) {
		this.interval = interval;
		total = 0;
		elapsed = 0;
	}

	public void start() {
		stop();
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		task = new TickTask();
		// The first tick comes after 1000 ms, then one every interval ms.
		executor.scheduleAtFixedRate(task, 1000, interval, TimeUnit.MILLISECONDS);
	}

	public void setTotal(int milliseconds) {
		total = milliseconds;
	}

	protected void setListener(TickListener listener) {
		this.listener = listener;
	}

	public void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public void setElapsed(int progressTime) {
		elapsed = progressTime < 0 ? 0 : progressTime;
	}

	public void reset() {
		elapsed = 0;
	}

	public int getRemainingSeconds() {
		// E.g. total 15000 with elapsed 12300 gives 2.7, which rounds to 3. The result is never
		// negative.
		int seconds = Math.round((total - elapsed) / 1000f);
		return seconds < 0 ? 0 : seconds;
	}

	public int getElapsed() {
		if (elapsed < 0) {
			return 0;
		}
		return elapsed;
	}

	private class TickTask extends TimerTask {

		private Handler handler = new Handler();

		protected long currentThreadId() {
			return Thread.currentThread().getId();
		}

		@Override
		public void run() {
			threadMarkers.putIfAbsent(task.currentThreadId(), task.hashCode());
			if (threadMarkers.get(currentThreadId()).equals(hashCode())) {
				HandlerUtils.post(handler, new Runnable() {

					@Override
					public void run() {
						elapsed += interval;

						if (listener != null) {
							listener.onTick(getRemainingSeconds(), getElapsed() / 1000);
						}

						// Stop ticking once the total time is reached.
						if (elapsed >= total && executor != null) {
							executor.shutdownNow();
						}
					}
				});
			}
		}
	}

	protected interface TickListener {

		void onTick(int remainingSeconds, int elapsedSeconds);

	}

	protected void release() {
		listener = null;
		stop();
		threadMarkers.clear();
		threadMarkers = null;
	}
}
