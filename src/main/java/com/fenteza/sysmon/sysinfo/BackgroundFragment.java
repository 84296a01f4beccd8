/*
 * Pairs a Handler, built on the thread that constructs the object, for immediate or delayed
 * callbacks with a single-thread TaskExecutor for background work, and gives subclasses lifecycle
 * and settings hooks. init creates whichever of the two is null. release nulls the handler and
 * shuts the executor down. onResume clears pending callbacks, calls init, then calls
 * onLoadSettings.
 */
package com.fenteza.sysmon.sysinfo;

import android.content.SharedPreferences;
import android.os.Handler;

public class BackgroundFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	private TaskExecutor taskRunner;
	public Handler handler;

	public BackgroundFragment() {
		handler = new Handler();
	}

	public void init() {
		if (handler == null) {
			handler = new Handler();
		}
		if (taskRunner == null) {
			taskRunner = new TaskExecutor();
		}
	}

	protected void runInBackground(Runnable runnable) {
		if (taskRunner == null) {
			taskRunner = new TaskExecutor();
		}
		taskRunner.execute(runnable);
	}

	/**
	 * Returns whether a handler exists, and only then removes pending posts of this exact Runnable
	 * instance.
	 */
	protected boolean cancelIfAttached(Runnable task) {
		boolean attached = handler != null;
		if (attached) {
			removeCallback(task);
		}
		return attached;
	}

	public void postWithDelay(Runnable task, long delayMillis,
	        boolean removePrevious) {

		// release sets the handler to null, so posting afterwards first rebuilds it instead of
		// throwing.
		if (handler == null) {
			init();
		}

		if (task != null) {
			if (removePrevious) {
				removeCallback(task);
			}
			// A negative delay means post at once, which is what post and postNow pass (-1); a
			// delay of zero still goes through postDelayed.
			if (delayMillis < 0) {
				handler.post(task);
			} else {
				handler.postDelayed(task, delayMillis);
			}
		}
	}

	public void post(Runnable task, boolean removePrevious) {
		postWithDelay(task, -1, removePrevious);
	}

	public void postNow(Runnable task) {
		postWithDelay(task, -1, false);
	}

	public void removeCallback(Runnable task) {
		if (handler != null && task != null) {
			handler.removeCallbacks(task);
		}
	}

	public void removeAllCallbacks() {
		if (handler != null) {
			// A null token removes every pending callback and message on this handler, not just
			// one Runnable.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void release() {
		handler = null;
		if (taskRunner != null) {
			taskRunner.shutdown();
		}
	}

	public void destroy() {
		removeAllCallbacks();
		release();
	}

	protected void onDataLoaded() {
	}

	public void onPause() {
		removeAllCallbacks();
	}

	public void onResume() {
		// Cleared first, so only posts made from this resume onward stay queued.
		removeAllCallbacks();
		init();
		onLoadSettings();
	}
	public void onLoadSettings() {
	}
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }

}
