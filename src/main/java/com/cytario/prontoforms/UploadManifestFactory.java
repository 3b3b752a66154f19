/*
 * Produces the JSON manifest for uploading one data record. The attachment list is gathered and
 * reduced to a name, size and stored file name per entry, then serialized together with the fixed
 * record file name and the record's client unique ID.
 */
package com.cytario.prontoforms;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.data.UploadDRAttachmentsTable;
import com.cytario.prontoforms.model.upload.UploadManifest;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class UploadManifestFactory {
    /**
     * Fixed name under which the record JSON is listed in every manifest.
     */
    private static final String DATA_RECORD_FILENAME = "data-record.json";

    private UploadManifestFactory() { }

    @NonNull
    public static String generateUploadManifest(@Nullable SQLiteDatabase database, @NonNull DataRecord dataRecord, long uploadAt) throws IOException {
        DataRecordMetadata metadata = dataRecord.getMetadata();
        String clientId = dataRecord.getClientUniqueId();
        List<UploadAttachmentsFactory.UploadAttachment> uploadAttachments;
        // In-memory or incomplete records take attachments from the record itself. Others read the
        // attachments table by record ID, using the given database when it is non-null and the
        // table's own query otherwise.
        if (metadata.isInMemory() || metadata.isIncomplete()) {
            uploadAttachments = UploadAttachmentsFactory.makeUploadAttachments(dataRecord);
        } else {
            UploadDRAttachmentsTable uploadDRAttachmentsTable = ApplicationStore.getInstance().getItemDatabaseHelper().getUploadDRAttachmentsTable();
            // try-with-resources closes the cursor even when building the attachments throws
            // IOException.
            try (Cursor cursor = (database == null) ? uploadDRAttachmentsTable.query(metadata.getId()) : uploadDRAttachmentsTable.query(database, metadata.getId())) {
                uploadAttachments = UploadAttachmentsFactory.makeUploadAttachments(cursor);
            }
        }

        return JsonUtils.toJson(generateUploadManifest(clientId, uploadAt, uploadAttachments), UploadManifest.class);
    }

    @NonNull
    private static UploadManifest generateUploadManifest(@NonNull String clientId, long uploadAt, @NonNull List<UploadAttachmentsFactory.UploadAttachment> uploadAttachments) {
        List<UploadManifest.Attachment> attachments = new ArrayList<>();
        for (UploadAttachmentsFactory.UploadAttachment uploadAttachment : uploadAttachments) {
            // The stored name is the last path segment, so /a/b/photo.jpg gives photo.jpg;
            // in-memory entries take it from their in-memory filename.
            File file = uploadAttachment.isInMemory() ? new File(uploadAttachment.getInMemoryFilename()) : uploadAttachment.getFile();
            attachments.add(new UploadManifest.Attachment(
               uploadAttachment.getFilename(),
               uploadAttachment.getSize(),
               file.getName()
            ));
        }
        return new UploadManifest(uploadAt, null, DATA_RECORD_FILENAME, clientId, attachments);
    }
}
