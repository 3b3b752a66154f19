package com.cytario.forms.manage;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

public class BoundedExecutor {
    private final Executor mExecutor;
    private final Semaphore mSemaphore;

    public BoundedExecutor(Executor executor, int permits) {
        mExecutor = executor;
        mSemaphore = new Semaphore(permits);
    }

    /**
     * Runs at most `permits` tasks at once. When no permit is free, the task is dropped without an
     * exception. If the executor rejects a task, the permit is returned and the rejection is not
     * rethrown. Returns whether the task was taken.
     */
    boolean submit(final Runnable runnable) throws RejectedExecutionException {
        if (mSemaphore.tryAcquire()) {
            try {
                mExecutor.execute(
                        () -> {
                            try {
                                runnable.run();
                            }
                            finally {
                                mSemaphore.release();
                            }
                        });
                return true;
            } catch (RejectedExecutionException e) {
                mSemaphore.release();
            }
        }
        return false;
    }
}
