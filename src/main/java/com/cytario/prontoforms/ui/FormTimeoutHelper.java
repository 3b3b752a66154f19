/*
 * Process-wide timer that, when it fires, finishes every still-living activity registered through
 * start and discards the in-memory data record. Each start call pushes one more activity onto a
 * stack and reschedules a single task on one scheduler thread, so only the most recent delay
 * counts; reset forgets the activities and cancels the task.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;

import com.cytario.forms.manage.ApplicationStore;

import java.lang.ref.WeakReference;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FormTimeoutHelper {

	private static final int DEFAULT_TIMEOUT_SECONDS = 60 * 5; //5 minutes
	private static FormTimeoutHelper instance = new FormTimeoutHelper();
	private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> mFuture;
	private Stack<WeakReference<Activity>> mActivityReferences = new Stack();

	public static FormTimeoutHelper getInstance() { return instance; }

	private FormTimeoutHelper() { }

	public void start(final Activity activity, int timeoutInSeconds) {
		synchronized (mActivityReferences) {
			// A zero or negative timeout falls back to 300 seconds.
			if (timeoutInSeconds <= 0) {
				timeoutInSeconds = DEFAULT_TIMEOUT_SECONDS;
			}
			mActivityReferences.add(new WeakReference(activity));

			// Cancelling the previous task before scheduling leaves at most one pending timeout.
			stop();

			Runnable timeoutTask = () -> {
				synchronized (mActivityReferences) {
					while (!mActivityReferences.empty()) {
						WeakReference<Activity> ref = mActivityReferences.pop();
						Activity act = ref.get();
						if (act != null) {
							act.finish();
						}
					}
					ApplicationStore.getInstance().discardInMemoryDataRecord();
				}
			};
			mFuture = mExecutor.schedule(timeoutTask, timeoutInSeconds, TimeUnit.SECONDS);
		}
	}

	public void stop() {
		if (mFuture != null && !mFuture.isDone()) {
			mFuture.cancel(false);
			mFuture = null;
		}
	}

	public void reset() {
		synchronized (mActivityReferences) {
			mActivityReferences.clear();
			stop();
		}
	}

}
