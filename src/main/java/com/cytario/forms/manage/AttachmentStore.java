/*
 * Manages attachment files for form records in app-private storage, laid out as Attachments, then
 * the record's clientUniqueId, then the question identifier, then the file name, with numbered
 * backup copies of each record folder beside it and a separate temp folder. Every create method
 * first makes an empty file through createNewPrivateAttachment and then fills it: plain files are
 * encrypted by EncryptionManager, images are resized and given their effect by ImageUtil, and
 * blank attachments get a square bitmap. Backups are sibling folders named
 * clientUniqueId-backup-n; restoring renames one over the record folder. A folder on external
 * storage named after the app is also checked and provided for other files.
 */
package com.cytario.forms.manage;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.forms.Attachment;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.ImageEffect;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.formdefinitions.Question;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;
import com.cytario.prontoforms.utils.PermissionUtils;
import com.cytario.prontoforms.utils.QuestionUtils;

import io.gallero.sdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessControlException;

import org.slf4j.event.Level;

/**
 * Handles reading and writing files to the file system's local private storage.  Files are accessed
 * based on a key structure so that a unique key leads to a unique file. With almost all current
 * implementations files are stored uniquely per form instantiation.  i.e. They are stored using
 * the form data record's clientUniqueId as a unique key.
 */
public class AttachmentStore {

    /**
     * Backup folders are named clientUniqueId + this suffix + "-" + number, for example
     * "abc-backup-2"; renameLegacyBackups adds "-0" to folders that end in the suffix alone.
     */
    public static final String BACKUP_FOLDER_SUFFIX = "-backup";
    private static final String ATTACHMENTS_FOLDER = "Attachments";
    private static final String TEMP_FILES_FOLDER = "temp";
    /**
     * Set only by initialize, so getInstance returns null until then.
     */
    private static AttachmentStore instance;
    private final File attachmentsDirectory;
    private final Context context;
    /**
     * Directory named by Constants.PRONTOFORMS_STORAGE_DIR on external storage;
     * renameProntoFormsSdDir moves it to mFlavorSdDirectory.
     */
    private final File mProntoFormsSdDir;
    /**
     * External folder named after the app's app_name string; canWriteSDFile creates it when
     * needed.
     */
    private final File mFlavorSdDirectory;
    private final File mTempFilesDir;

    public static void initialize(Context context){
        instance = new AttachmentStore(context);
    }

    public static AttachmentStore getInstance() {
        return instance;
    }

    /**
     * On Android Q and later the app-specific external files folder is used, otherwise the shared
     * external storage root. The private attachments and temp folders are created at once.
     */
    protected AttachmentStore(Context context) {
        this.context = context;
        File sdDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdDir = context.getExternalFilesDir(null);
        } else {
            sdDir = Environment.getExternalStorageDirectory();
        }

        mProntoFormsSdDir = new File(sdDir, Constants.PRONTOFORMS_STORAGE_DIR);
        mFlavorSdDirectory = new File(sdDir, context.getString(R.string.app_name));
        attachmentsDirectory = new File(context.getFilesDir(), ATTACHMENTS_FOLDER);
        attachmentsDirectory.mkdirs();
        mTempFilesDir = new File(context.getFilesDir(), TEMP_FILES_FOLDER);
        mTempFilesDir.mkdirs();
    }

    /**
     * Below Q the media mount state is not checked. The folder is created, then tested for
     * existence and write access; on failure a toast is shown and false is returned.
     */
    public boolean canWriteSDFile() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFlavorSdDirectory.mkdir();
            if (mFlavorSdDirectory.exists() && mFlavorSdDirectory.canWrite()) {
                return true;
            }
        }
        Toast.makeText(context, context.getString(com.icf.icfsightline.R.string.SDCardReadFailure), Toast.LENGTH_SHORT).show();
        return false;
    }

    public File createNewSDFile(String filePath) {
        return new File(mFlavorSdDirectory, filePath);
    }

    /**
     * Throws AccessControlException instead of returning null when the folder is not writable.
     */
    public String getProntoformsSdDirPath() {
        if (canWriteSDFile()) {
            return mFlavorSdDirectory.getPath();
        } else {
            throw new AccessControlException("No write access for SD card.");
        }
    }

    /**
     * Runs only below Q, and renames only when the old folder exists and its name differs from
     * app_name. When the rename fails, the message notes a missing WRITE_EXTERNAL_STORAGE
     * permission if that applies, and it is logged and reported as non-fatal.
     */
    void renameProntoFormsSdDir() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (mProntoFormsSdDir.exists()
                    && !mProntoFormsSdDir.getName().equals(context.getString(R.string.app_name))
                    && !mProntoFormsSdDir.renameTo(mFlavorSdDirectory)) {
                String errorMessage = "Failed to rename incorrect ProntoForms SD directory.";
                if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    errorMessage = errorMessage + " WRITE_EXTERNAL_STORAGE permission is not granted.";
                }
                LogUtils.log(ApplicationDRStore.class, Level.WARN, errorMessage);
                Crashes.trackError(new NonFatalException(errorMessage));
            }
        }
    }

    /**
     * The copy is encrypted into the new attachment path. If encryption fails, the failure is
     * logged and null is returned. It is also null if the file could not be created.
     */
    public Attachment createFileAttachment(DataRecordMetadata metadata, QuestionWrapper questionWrapper, String originalPath, String filename) {
        Attachment attachment = createNewPrivateAttachment(metadata, questionWrapper.getQuestion(), filename, originalPath);

        if (attachment != null) {
            try {
                EncryptionManager.getInstance().encryptAndCopyFile(originalPath, attachment.getPath());
            } catch (IOException e) {
                LogUtils.log(AttachmentStore.class, Level.ERROR, "Failed to save and encrypt file attachment.", e);
                return null;
            }
        }
        return attachment;
    }

    /**
     * Same as the path-based version, but the data is read from a content URI through the
     * resolver; originalPath is only recorded on the attachment.
     */
    public Attachment createFileAttachment(DataRecordMetadata metadata, QuestionWrapper questionWrapper, ContentResolver contentResolver, Uri sourceUri, String originalPath, String filename) {
        Attachment attachment = createNewPrivateAttachment(metadata, questionWrapper.getQuestion(), filename, originalPath);

        if (attachment != null) {
            try {
                EncryptionManager.getInstance().encryptAndCopyFile(contentResolver, sourceUri, attachment.getPath());
            } catch (IOException e) {
                LogUtils.log(AttachmentStore.class, Level.ERROR, "Failed to save and encrypt file attachment.", e);
                return null;
            }
        }
        return attachment;
    }

    /**
     * The output size comes from the question's photo quality, passed through user settings.
     * isResource chooses between copying from a resource and copying an image file.
     */
    public Attachment createImageAttachment(DataRecordMetadata metadata, Question question, String filename,
                                            String source, boolean isResource) {
        Attachment attachment = createNewPrivateAttachment(metadata, question, filename, source);
        if (attachment != null) {
            UserSettings userSettings = UserSettings.getInstance();
            int photoQuality = userSettings.calculatePhotoSize(context, QuestionUtils.getPhotoQuality(context, question));
            ImageEffect effect = ImageEffect.fromValue(question.getImageEffect());

            if (isResource) {
                ImageUtil.copyResource(source, attachment.getPath(), photoQuality, effect, ioHelper());
            } else {
                ImageUtil.copyImageAttachment(source, attachment.getPath(), photoQuality, effect, ioHelper());
            }
        }

        return attachment;
    }

    /**
     * Content URI form of the image copy; originalPath is passed to ImageUtil and also stored on
     * the attachment.
     */
    public Attachment createImageAttachment(DataRecordMetadata metadata, Question question, String filename, ContentResolver contentResolver,
                                            Uri sourceUri, String originalPath) {
        Attachment attachment = createNewPrivateAttachment(metadata, question, filename, originalPath);
        if (attachment != null) {
            UserSettings userSettings = UserSettings.getInstance();
            int photoQuality = userSettings.calculatePhotoSize(context, QuestionUtils.getPhotoQuality(context, question));
            ImageEffect effect = ImageEffect.fromValue(question.getImageEffect());

            ImageUtil.copyImageAttachment(contentResolver, sourceUri, attachment.getPath(), photoQuality, effect, originalPath, ioHelper());
        }

        return attachment;
    }

    /**
     * When photoQuality is positive, a square bitmap of that side is written, for example 800
     * gives 800 by 800. Its format is guessed from the file extension and whether the bitmap has
     * alpha, and it is written at quality 100. Zero or less leaves the file empty. A write failure
     * is logged and the attachment is still returned.
     */
    public Attachment createEmptyAttachment(DataRecordMetadata metadata, Question question, String filename) {
        Attachment attachment = createNewPrivateAttachment(metadata, question, filename);
        if (attachment != null) {
            UserSettings userSettings = UserSettings.getInstance();
            int photoQuality = userSettings.calculatePhotoSize(context, QuestionUtils.getPhotoQuality(context, question));

            if (photoQuality > 0) {
                Bitmap bitmap = ImageUtil.createBitmap(photoQuality, photoQuality);
                OutputStream outputStream = null;
                try {
                    outputStream = ioHelper().openOutputStream(attachment.getPath(), true);
                    bitmap.compress(ImageUtil.guessFormat(attachment.getPath(), bitmap.hasAlpha()), 100, outputStream);
                } catch (FileNotFoundException ex) {
                    LogUtils.log(AttachmentStore.class, Level.ERROR, "Failed to store blank bitmap", ex);
                } finally {
                    IOUtils.closeQuietly(outputStream);
                }
            }
        }
        return attachment;
    }

    public Attachment createNewPrivateAttachment(DataRecordMetadata metadata, Question question, String filename) {
        return createNewPrivateAttachment(metadata, question, filename, null);
    }

    /**
     * The record and question folders are created if missing. createNewFile leaves an existing
     * file as it is, so an existing name is reused without truncation. Each call gives the
     * attachment a new unique id. On IOException the toast is posted to the main looper, because
     * the caller may be on a worker thread, and null is returned.
     */
    public Attachment createNewPrivateAttachment(DataRecordMetadata metadata, Question question, String filename, String originalPath) {
        try {
            File newFile = ioHelper().createFile(getAttachmentDir(metadata, question), filename);
            newFile.createNewFile();
            Attachment attachment = new Attachment(newFile.getPath(), LangUtils.generateUniqueId());
            attachment.setOriginalPath(originalPath);
            return attachment;
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, com.icf.icfsightline.R.string.FileActionCannotCreate, Toast.LENGTH_LONG).show());
            LogUtils.log(AttachmentStore.class, Level.ERROR, context.getString(com.icf.icfsightline.R.string.FileActionCannotCreate), e);
            return null;
        }
    }

    /**
     * Checks the same path that createNewPrivateAttachment would use; looking up the folder
     * creates the record and question folders as a side effect.
     */
    public boolean attachmentExists(DataRecordMetadata metadata, QuestionWrapper questionWrapper, String filename) {
        File newFile = ioHelper().createFile(getAttachmentDir(metadata, questionWrapper.getQuestion()), filename);
        return newFile.exists();
    }

    /**
     * For example, prefix "IMG_" and extension ".jpg" give "IMG_" + a new unique id + ".jpg"; the
     * extension must include its dot.
     */
    public String generateFilename(String filePrefix, String extension) {
        return filePrefix + LangUtils.generateUniqueId() + extension;
    }

    /**
     * A null id is ignored. The whole record folder goes, with all question subfolders; backups
     * are separate sibling folders and are kept.
     */
    public void deleteAttachments(String clientUniqueId) {
        if (clientUniqueId != null) {
            File dir = new File(attachmentsDirectory, clientUniqueId);
            FileUtils.deleteDirectory(dir, true); // Force hard delete
        }
    }

    /**
     * Any existing backup with the same number is deleted first, so the copy holds only the
     * current files.
     */
    public void createBackup(String clientUniqueId, int backupNumber) {
        File attachmentsDir = new File(attachmentsDirectory, clientUniqueId);
        File backupDir = new File(attachmentsDirectory, clientUniqueId + BACKUP_FOLDER_SUFFIX + "-" + backupNumber);
        //remove backup if it exists
        if (backupDir.exists()) {
            deleteBackup(clientUniqueId, backupNumber);
        }
        FileUtils.copyFiles(attachmentsDir, backupDir);
    }

    /**
     * Leaves an existing backup with this number untouched.
     */
    public void createBackupIfNotExist(String clientUniqueId, int backupNumber) {
        File attachmentsDir = new File(attachmentsDirectory, clientUniqueId);
        File backupDir = new File(attachmentsDirectory, clientUniqueId + BACKUP_FOLDER_SUFFIX + "-" + backupNumber);
        if (!backupDir.exists()) {
            FileUtils.copyFiles(attachmentsDir, backupDir);
        }
    }


    /**
     * Moves backup n into the record folder's place after deleting the current folder, so the
     * backup folder itself no longer exists afterwards.
     */
    public void restoreBackup(String clientUniqueId, int backupNumber) {
        File attachmentsDir = new File(attachmentsDirectory, clientUniqueId);
        renameBackup(clientUniqueId, backupNumber, attachmentsDir);
    }

    /**
     * For example, renaming 0 to 1 deletes any "id-backup-1" and then renames "id-backup-0" to it.
     */
    public void renameBackup(String originalClientUniqueId, int originalBackupNumber, int newBackupNumber) {
        File newBackupDir = new File(attachmentsDirectory, originalClientUniqueId + BACKUP_FOLDER_SUFFIX + "-" + newBackupNumber);
        renameBackup(originalClientUniqueId, originalBackupNumber, newBackupDir);
    }

    /**
     * The target is deleted first, so the rename does not hit an existing folder.
     */
    private void renameBackup(String originalClientUniqueId, int originalBackupNumber, File newBackupDir) {
        File originalBackupDir = new File(attachmentsDirectory, originalClientUniqueId + BACKUP_FOLDER_SUFFIX + "-" + originalBackupNumber);
        FileUtils.deleteDirectory(newBackupDir, true); // Force hard delete
        originalBackupDir.renameTo(newBackupDir);
    }

    public void deleteBackup(String clientUniqueId, int backupNumber) {
        File backupDir = new File(attachmentsDirectory, clientUniqueId + BACKUP_FOLDER_SUFFIX + "-" + backupNumber);
        FileUtils.deleteDirectory(backupDir, true); //Force hard delete
    }

    public void renameLegacyBackups() {
        // Only names ending exactly in "-backup" match; numbered backups end in a digit and are
        // skipped. listFiles can return null, which is treated as an empty list.
        File[] backupDirs = attachmentsDirectory.listFiles((FilenameFilter) (dir, name) -> name.endsWith(BACKUP_FOLDER_SUFFIX));
        for (File dir : backupDirs != null ? backupDirs : new File[0]) {
            File backupDir = new File(dir.getPath() + "-0");
            dir.renameTo(backupDir);
        }
    }

    /**
     * Passes false where the other deletions pass true.
     */
    public void deleteAll() {
        FileUtils.deleteDirectory(attachmentsDirectory, false);
    }


    public File getAttachmentsDirectory() {
        return attachmentsDirectory;
    }

    /**
     * mkdirs creates the record folder and any missing parents; the question folder then needs
     * only mkdir because its parent now exists.
     */
    private File getAttachmentDir(DataRecordMetadata metadata, Question question) {
        File dir = ioHelper().createFile(attachmentsDirectory, metadata.getClientUniqueId());
        dir.mkdirs();
        dir = ioHelper().createFile(dir, question.getIdentifier());
        dir.mkdir();
        return dir;
    }

    /**
     * A new IOHelper is built on each call; it is protected so subclasses can supply another
     * helper.
     */
    protected IOHelper ioHelper() {
        return new IOHelper(false);
    }

    /**
     * Created by the constructor under the app's private files folder.
     */
    public File getTempFilesDir() {
        return mTempFilesDir;
    }
}
