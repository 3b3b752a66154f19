package net.syvodor.snap.entity;

/**
 * A document of the pipeline (missing SDK class, plain data): its id (the name of its directory,
 * see DocumentStoreStrategy), file name and text recognition status.
 */
public class Document {

    private String mId;
    private String mName;
    private OcrStatus mOcrStatus = OcrStatus.PENDING;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public OcrStatus getOcrStatus() {
        return mOcrStatus;
    }

    public void setOcrStatus(OcrStatus ocrStatus) {
        mOcrStatus = ocrStatus;
    }
}
