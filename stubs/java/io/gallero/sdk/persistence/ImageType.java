package io.gallero.sdk.persistence;

/**
 * The image files of a page in PageStorage (missing SDK class, plain enum): fileName is the base
 * name of the file in the page directory.
 */
public enum ImageType {
    ORIGINAL_IMAGE("original"),
    ORIGINAL_IMAGE_PREVIEW("original_preview"),
    DOCUMENT_IMAGE("document"),
    DOCUMENT_IMAGE_PREVIEW("document_preview"),
    FILTERED_PREVIEW("filtered_preview_"),
    UNFILTERED_DOCUMENT_IMAGE("unfiltered_document"),
    UNFILTERED_DOCUMENT_IMAGE_PREVIEW("unfiltered_document_preview");

    private final String mFileName;

    ImageType(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }
}
