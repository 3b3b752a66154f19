package net.syvodor.snap.util.thread;

import android.os.Looper;

/** SDK threading check (missing SDK class). */
public final class ExecutionUtils {

    private ExecutionUtils() {
    }

    /** Throws IllegalStateException when called off the main thread. */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread.");
        }
    }
}
