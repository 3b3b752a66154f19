package net.syvodor.snap.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

import net.syvodor.snap.util.FileUtils;

/**
 * Resolves where documents live (missing SDK class): <documents root>/<document id>/<file name>,
 * the root below the custom SDK files path when one is set, else below "gallero-sdk" in the app
 * files directory (as PageStoreStrategy does for pages).
 */
public class DocumentStoreStrategy {

    public static final String DOCUMENTS_DIR_NAME = "sdk_documents";
    private static final String THUMBNAIL_FILE_NAME = "thumbnail.jpg";

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public DocumentStoreStrategy(Context context, SharedPreferences preferences) {
        mContext = context;
        mPreferences = preferences;
    }

    public File getDocumentsDir() throws IOException {
        String customPath = mPreferences.getString("CUSTOM_SDK_FILES_PATH", "");
        if (!customPath.isEmpty()) {
            return FileUtils.getFilesDirOrShowError(customPath, DOCUMENTS_DIR_NAME);
        }
        File sdkDir = FileUtils.getAppFilesDirOrShowError(mContext, FileUtils.GALLERO_SDK_FILES_DIR);
        return FileUtils.getFilesDirOrShowError(sdkDir.getPath(), DOCUMENTS_DIR_NAME);
    }

    /** The directory of a document, created when missing. */
    public File getDocumentDir(String documentId) throws IOException {
        return FileUtils.getFilesDirOrShowError(getDocumentsDir().getPath(), documentId);
    }

    public File getDocumentFile(String documentId, String fileName) throws IOException {
        return new File(getDocumentDir(documentId), fileName);
    }

    public File getThumbnailFile(String documentId) throws IOException {
        return new File(getDocumentDir(documentId), THUMBNAIL_FILE_NAME);
    }
}
