package net.syvodor.snap.persistence;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

import net.syvodor.snap.util.FileUtils;

/**
 * Resolves where the engines' data files (blobs) are kept on the device (missing SDK class): below
 * "blobs" in the custom SDK files path when one is set, else in the app's "gallero-sdk" files
 * directory; OCR language data in "ocr", the MRZ, cheque and bank files in their own folders.
 */
public class BlobStoreStrategy {

    private final Application mApplication;
    private final SharedPreferences mPreferences;

    public BlobStoreStrategy(Application application, SharedPreferences preferences) {
        mApplication = application;
        mPreferences = preferences;
    }

    private File getBlobsDir() throws IOException {
        String customPath = mPreferences.getString("CUSTOM_SDK_FILES_PATH", "");
        String base = !customPath.isEmpty() ? customPath : FileUtils.getAppFilesDirOrShowError(
                mApplication, FileUtils.GALLERO_SDK_FILES_DIR).getPath();
        return FileUtils.getFilesDirOrShowError(base, "blobs");
    }

    public File getOCRDataDirectory() throws IOException {
        return new File(getBlobsDir(), "ocr");
    }

    public File getBanksDataFile() throws IOException {
        return new File(getBlobsDir(), "payform/banks.csv");
    }

    public File getMRZTraindataFile() throws IOException {
        return new File(getBlobsDir(), "mrz/ocrb.traineddata");
    }

    public File getMRZCascadeFile() throws IOException {
        return new File(getBlobsDir(), "mrz/mrz.xml");
    }

    public File getChequeOCRATraindataFile() throws IOException {
        return new File(getBlobsDir(), "cheque/ocra.traineddata");
    }

    public File getChequeMICRTraindataFile() throws IOException {
        return new File(getBlobsDir(), "cheque/micr.traineddata");
    }
}
