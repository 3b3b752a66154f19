/*
 * Builds UploadAttachment descriptors for a record's files from one of two sources: rows of an
 * attachments cursor, or the attachment answers inside a DataRecord. Both sources use the stored
 * size when it is zero or more, and otherwise ask EncryptionManager for the file's original size.
 * Rows always describe encrypted files on disk, while answers may carry their bytes in memory
 * instead.
 */
package com.cytario.prontoforms;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.DataRecord;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.api.models.datarecords.AttachmentAnswer;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.FormUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UploadAttachmentsFactory {
    private UploadAttachmentsFactory() { }

    @NonNull
    public static List<UploadAttachment> makeUploadAttachments(@NonNull Cursor cursor) throws IOException {
        List<UploadAttachment> uploadAttachments = new ArrayList<>();
        // Reads from the cursor's current position to its end and leaves it exhausted; closing it
        // is the caller's job.
        while (cursor.moveToNext()) {
            String filename = CursorUtils.getString(cursor, "_filename");
            String path = CursorUtils.getString(cursor, "_path");
            File file = new File(path);
            long size = CursorUtils.getLong(cursor, "_size");
            if (size < 0) {
                // no stored size: fall back to the decrypted size of the file
                size = EncryptionManager.getInstance().getOriginalFileSize(file);
            }

            uploadAttachments.add(new UploadAttachment(
                    filename,
                    file,
                    size, true,
                    null,
                    null
            ));
        }
        return uploadAttachments;
    }

    @NonNull
    public static List<UploadAttachment> makeUploadAttachments(@NonNull DataRecord dataRecord) throws IOException {
        List<UploadAttachment> uploadAttachments = new ArrayList<>();

        // A declined record yields an empty list.
        if (!dataRecord.getMetadata().isDeclined()) {
            // Each attachment the callback reports is converted and appended in that order.
            FormUtils.parseAttachments(0, dataRecord.getPages(), (filename, answer, size) ->
                    uploadAttachments.add(makeUploadAttachment(filename, answer, size)));
        }

        return uploadAttachments;
    }

    @NonNull
    public static UploadAttachment makeUploadAttachment(@NonNull String filename, @NonNull AttachmentAnswer answer, long size) throws IOException {
        File file = new File(answer.getFilename());
        // A negative size means none was stored, so a value such as -1 is replaced by the original
        // size read through EncryptionManager.
        if (size < 0) {
            size = EncryptionManager.getInstance().getOriginalFileSize(file);
        }
        // In-memory answers get no File, are marked unencrypted and carry the answer's bytes, with
        // its filename as the in-memory name. Other answers point at the file named by the answer
        // and are marked encrypted.
        return answer.isInMemory() ?
            new UploadAttachment(
                filename,
                null,
                size,
                false,
                answer.getData(),
                answer.getFilename()
            ) :
            new UploadAttachment(
                filename,
                file,
                size,
                true,
                null,
                null
            );
    }

    /**
     * Describes one attachment as either a file on disk (file set, data null) or bytes in memory
     * (data set); isInMemory decides which by checking data alone.
     */
    public static final class UploadAttachment {
        private String mFilename;
        private File mFile;
        private long mSize;
        private boolean mEncrypted;
        private byte[] mData;
        private String mInMemoryFilename;

        public UploadAttachment(
                @NonNull String filename,
                @Nullable File file,
                long size,
                boolean encrypted,
                @Nullable byte[] data,
                @Nullable String inMemoryFilename) {
            mFilename = filename;
            mFile = file;
            mSize = size;
            mEncrypted = encrypted;
            mData = data;
            mInMemoryFilename = inMemoryFilename;
        }

        @NonNull
        public String getFilename() {
            return mFilename;
        }

        @Nullable
        public File getFile() {
            return mFile;
        }

        public long getSize() {
            return mSize;
        }

        public boolean isEncrypted() {
            return mEncrypted;
        }

        @Nullable
        public byte[] getData() {
            return mData;
        }

        @Nullable
        public String getInMemoryFilename() {
            return mInMemoryFilename;
        }

        public boolean isInMemory() {
            return mData != null;
        }
    }
}
