package net.syvodor.snap.process;

/** Whether the document pipeline is at work (missing SDK class). */
public interface ProcessingStatus {

    boolean isProcessing();

    void setProcessing(boolean processing);
}
