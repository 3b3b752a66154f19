package com.cytario.forms.manage;

import java.io.File;

/**
 * A downloaded document: the (encrypted) local file and the mime type the server gave.
 */
public class DownloadResponse {

    private final File mFile;
    private final String mMimeType;

    /**
     * Neither argument is checked, so a null file or mime type is stored as given.
     */
    public DownloadResponse(File file, String mimeType) {
        mFile = file;
        mMimeType = mimeType;
    }

    public File getFile() {
        return mFile;
    }

    public String getMimeType() {
        return mMimeType;
    }
}
