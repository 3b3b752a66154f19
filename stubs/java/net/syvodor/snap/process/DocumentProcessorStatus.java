package net.syvodor.snap.process;

/** The document pipeline's ProcessingStatus (missing SDK class, plain data). */
public class DocumentProcessorStatus implements ProcessingStatus {

    private volatile boolean mProcessing;

    @Override
    public boolean isProcessing() {
        return mProcessing;
    }

    @Override
    public void setProcessing(boolean processing) {
        mProcessing = processing;
    }
}
