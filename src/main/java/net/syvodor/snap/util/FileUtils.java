/*
 * Checks file names against a set of characters and resolves app storage directories. Each
 * get…OrShowError method takes a base directory (external files, the external storage root,
 * internal files, the external cache or a given path), appends one subdirectory name, creates it
 * with a single mkdir if it is missing, and returns it. A missing base or a failed creation goes
 * through fail(), which throws IOException, so callers get either an existing directory or an
 * exception. ensureDirExists instead creates the whole path and reports the outcome as a boolean.
 */
package net.syvodor.snap.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class FileUtils {

    public static final String GALLERO_SDK_FILES_DIR = "gallero-sdk";

    // \|?*<">+[]/':
    private final static String FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION = "[\\\\|?*<\\\">+\\[\\]/':]";

    /**
     * Matches any one of the listed characters; find() succeeds on a single occurrence anywhere in
     * the name.
     */
    private static final Pattern FILE_NAME_ANTIPATTERN =
        Pattern.compile(FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION, Pattern.CASE_INSENSITIVE);

    private static final int MAX_FILE_NAME_LENGTH = 250;

    /**
     * True only for a non-empty name of at most 250 characters with none of those characters:
     * "scan 1.jpg" passes, while "a/b.jpg" and "" do not.
     */
    public static boolean isFileNameSafe(final CharSequence fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.length() <= MAX_FILE_NAME_LENGTH
            && !FILE_NAME_ANTIPATTERN.matcher(fileName).find();
    }

    public static File getExternalFilesDirOrShowError(final Context context, final String dirName) throws IOException {
        File externalDir;
        // A NullPointerException here is treated the same as a null result, and both end in the
        // IOException below.
        try {
            externalDir = context.getExternalFilesDir(null);
        } catch (NullPointerException nullPointerException) {
            externalDir = null;
        }
        if (externalDir == null) {
            return fail();
        }
        final File internalCaptureDir = new File(externalDir, dirName);
        // mkdir creates only the last level, so the base must already exist; an existing entry
        // with this name is returned as is.
        if (!internalCaptureDir.exists() && !internalCaptureDir.mkdir()) {
            return fail();
        }
        return internalCaptureDir;
    }

    public static File getExternalStorageDirOrShowError(final Context context, final String dirName) throws IOException {
        File externalDir;
        externalDir = Environment.getExternalStorageDirectory();
        if (externalDir == null) {
            return fail();
        }
        final File internalCaptureDir = new File(externalDir, dirName);
        if (!internalCaptureDir.exists() && !internalCaptureDir.mkdir()) {
            return fail();
        }
        return internalCaptureDir;
    }

    public static File getAppFilesDirOrShowError(final Context context, final String dirName) throws IOException {
        File internalDir;
        try {
            internalDir = context.getFilesDir();
        } catch (NullPointerException nullPointerException) {
            internalDir = null;
        }
        if (internalDir == null) {
            return fail();
        }
        final File internalCaptureDir = new File(internalDir, dirName);
        if (!internalCaptureDir.exists() && !internalCaptureDir.mkdir()) {
            return fail();
        }
        return internalCaptureDir;
    }

    public static File getExternalCacheDirOrShowError(final Context context, final String dirName) throws IOException {
        File externalDir = context.getExternalCacheDir();
        if (externalDir == null) {
            return fail();
        }
        final File internalCaptureDir = new File(externalDir, dirName);
        if (!internalCaptureDir.exists() && !internalCaptureDir.mkdir()) {
            return fail();
        }
        return internalCaptureDir;
    }

    /**
     * Unlike the getters, mkdirs also creates missing parents, and failure is reported as false
     * instead of being thrown.
     */
    public static boolean ensureDirExists(String directoryPath) {

        // A null or empty path returns false without touching the filesystem.
        if (TextUtils.isEmpty(directoryPath)) {
            return false;
        }

        final File directory = new File(directoryPath);

        return directory.exists() || directory.mkdirs();
    }

    /**
     * baseDirPath is used as given; if the base doesn't exist, mkdir fails and an IOException is
     * thrown.
     */
    public static File getFilesDirOrShowError(final String baseDirPath, final String dirName) throws IOException {
        File baseDir = new File(baseDirPath);
        final File dir = new File(baseDir, dirName);
        if (!dir.exists() && !dir.mkdir()) {
            return fail();
        }
        return dir;
    }

    /**
     * Declared to return File so callers can write return fail(); it always throws.
     */
    private static File fail() throws IOException {
        throw new IOException("can't get external directory");
    }

}
