package net.syvodor.snap.process;

/** Told about each item the document pipeline has finished (missing SDK class). */
public interface DocumentMonitor<T> {

    void onProcessed(T item);
}
