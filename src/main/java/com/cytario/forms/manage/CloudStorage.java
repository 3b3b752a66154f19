package com.cytario.forms.manage;

import java.io.InputStream;

/**
 * Destination for data record XML and attached files.
 */
public interface CloudStorage {

    /**
     * Uploads data record XML to cloud storage.
     * @param uuid UUID of the data record
     * @param xmlBytes an array containing the bytes of the XML
     */
    void uploadDataRecord(String uuid, byte[] xmlBytes);

    /**
     * Uploads a file to cloud storage.
     * @param schemeAndPath the scheme and path of the file
     * @param input a stream from which the file bytes will be read.
     */
    void uploadFile(String schemeAndPath, InputStream input, long sourceSize);

    /**
     * Returns the URL of the folder that uploads go to.
     */
    String getUploadFolderUrl();
}
