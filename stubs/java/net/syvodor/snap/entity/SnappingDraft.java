package net.syvodor.snap.entity;

import java.util.Arrays;
import java.util.List;

/** The pages snapped for one document, before extraction (missing SDK class, plain data). */
public class SnappingDraft {

    private final List<Page> mPages;
    private String mDocumentName;

    public SnappingDraft(Page... pages) {
        mPages = Arrays.asList(pages);
    }

    public List<Page> getPages() {
        return mPages;
    }

    public String getDocumentName() {
        return mDocumentName;
    }

    public void setDocumentName(String documentName) {
        mDocumentName = documentName;
    }
}
