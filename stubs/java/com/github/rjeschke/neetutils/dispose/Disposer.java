package com.github.rjeschke.neetutils.dispose;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces neetutils' Disposer (no registry serves neetutils): runs a Disposable once, either when
 * dispose() is called or, failing that, after its owner has been garbage collected. The
 * Disposable must not refer to the owner, or the owner is never collected.
 */
public final class Disposer {

    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();
    private static final Set<Entry> PENDING = ConcurrentHashMap.newKeySet();

    static {
        Thread thread = new Thread(Disposer::disposeCollected, "Disposer");
        thread.setDaemon(true);
        thread.start();
    }

    private final Entry mEntry;

    public Disposer(Object owner, Disposable disposable) {
        mEntry = new Entry(owner, disposable);
        PENDING.add(mEntry);
    }

    public void dispose() {
        mEntry.dispose();
    }

    private static void disposeCollected() {
        while (true) {
            try {
                ((Entry) QUEUE.remove()).dispose();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // One failing disposable must not stop the others from being disposed.
            }
        }
    }

    private static final class Entry extends PhantomReference<Object> {

        private final Disposable mDisposable;

        Entry(Object owner, Disposable disposable) {
            super(owner, QUEUE);
            mDisposable = disposable;
        }

        void dispose() {
            // Removal succeeds once, so the disposable runs once whichever path comes first.
            if (PENDING.remove(this)) {
                clear();
                mDisposable.dispose();
            }
        }
    }
}
