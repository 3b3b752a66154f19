/*
 * Keeps data records in three places: drafts in the record database, uploads in the item
 * database's upload tables, and in-memory records held in maps keyed by snapshot version. Load,
 * save, replace and delete branch on whether the metadata is in memory. In-memory records stay out
 * of the draft tables, while stored ones also manage attachment backups keyed by client unique id
 * and snapshot version, so an open record can be rolled back. saveUpload and declineDraft turn a
 * draft into an upload, either as rows with attachments and a manifest, or as one temp record plus
 * a manifest per version. getUploads, getDataRecordMetadata and getOpenDraft merge the in-memory
 * and stored views.
 */
package com.cytario.forms.manage;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.icf.icfsightline.R;
import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.UploadManifestFactory;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.data.DataRecordOpenHelper;
import com.cytario.prontoforms.data.DraftLoadException;
import com.cytario.prontoforms.data.ItemDatabaseHelper;
import com.cytario.prontoforms.data.UploadDRAttachmentsTable;
import com.cytario.prontoforms.data.UploadDRsTable;
import com.cytario.prontoforms.utils.EmailUtils;
import com.cytario.prontoforms.utils.FormUtils;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.event.Level;

/**
 * Provides functions to work with draft and upload records.
 */
class ApplicationDRStore {

    /**
     * Singleton attachment store whose backups are addressed by client unique id plus snapshot
     * version, so every backup call below passes both.
     */
    private final AttachmentStore mAttachmentStore;

    private final DataRecordOpenHelper mDataRecordHelper;

    private final ItemDatabaseHelper mItemDatabaseHelper;

    private final Context mContext;

    /**
     * Used only by loadDraft, to download a dispatched item's contents when an in-memory draft has
     * to be rebuilt.
     */
    private Reconciler mReconciler;

    /**
     * Hold the last data record (in-memory) until it's uploaded.
     */
    private DataRecord mTempDataRecord;

    /**
     *  Last in-memory temp data records
     */
    private Map<Integer, DataRecord> mInMemoryDataRecords = new HashMap<>();

    /** the temporary upload data record manifests */
    private SparseArray<String> mTempUploadManifests = new SparseArray<>();

    /**
     * Set true while saveUpload writes attachment rows, and cleared in a finally block so a failed
     * parse still resets it.
     */
    private boolean mUploadAttachmentsProcessing;

    ApplicationDRStore(Context context, DataRecordOpenHelper dataRecordOpenHelper,
                       ItemDatabaseHelper itemDatabaseHelper) {
        mContext = context;
        mAttachmentStore = AttachmentStore.getInstance();
        mDataRecordHelper = dataRecordOpenHelper;
        mItemDatabaseHelper = itemDatabaseHelper;
        mReconciler = new Reconciler();
    }

    /**
     * Initialises item counts on both the draft table and the upload table.
     */
    void initItemsCount() {
        mDataRecordHelper.getTable().initItemsCount();
        mItemDatabaseHelper.getUploadDRsTable().initItemsCount();
    }

    DataRecord loadDraft(DataRecordMetadata metadata) throws DraftLoadException {
        DataRecord dataRecord;
        // In-memory records are looked up by snapshot version. A cached record is reused only if
        // its metadata equals the requested metadata; otherwise it is rebuilt from the dispatched
        // item's downloaded JSON and cached under the same version.
        if (metadata.isInMemory()) {
            dataRecord = mInMemoryDataRecords.get(metadata.getSnapshotVersion());
            if (dataRecord == null || !metadata.equals(dataRecord.getMetadata())) {
                // Without a dispatched id there is no item to download the contents from, so the
                // load fails with a localized message.
                if (LangUtils.isEmpty(metadata.getDispatchedId())) {
                    String message = mContext.getString(R.string.ErrorMessageInMemoryNotDispatchedDRLoad);
                    throw new DraftLoadException(message, metadata);
                }
                FormDefinitionMetadata item = mItemDatabaseHelper.getItemsTable().getItem(metadata.getDispatchedId());
                String definition = mReconciler.downloadItemContents(mContext, item);
                // A null result from the reconciler means the contents could not be fetched, and
                // this is reported as a load failure rather than returning null.
                if (definition == null) {
                    String message = mContext.getResources().getString(R.string.ErrorMessageInMemoryDRDownload);
                    throw new DraftLoadException(message, metadata);
                }
                DataRecordModel dataRecordModel = JsonUtils.fromJson(definition, DataRecordModel.class);
                dataRecord = new DataRecord(metadata, dataRecordModel);
                mInMemoryDataRecords.put(metadata.getSnapshotVersion(), dataRecord);
            }
            return dataRecord;
        } else {
            // Stored drafts with a protocol version older than 5.14 are rejected before the
            // database is read.
            if (metadata.isProtocolVersionOlderThan("5.14")) {
                throw new DraftLoadException("Drafts with protocol version " +
                        metadata.getProtocolVersion() + " are not supported", metadata);
            }
            DataRecord dr = mDataRecordHelper.loadDraft(metadata);
            // Only DRAFT-format records get a backup on load. For example, a draft at snapshot
            // version 2 gets backup (clientId, 2), which replaceDraft later deletes or the delete
            // methods restore.
            if (metadata.getFormat() == DataRecordFormat.DRAFT) {
                // Creates a backup to be able to restore the previous state
                mAttachmentStore.createBackup(metadata.getClientUniqueId(), metadata.getSnapshotVersion());
            }
            return dr;
        }
    }

    /**
     * Saves the draft page. If the data record is running in memory,
     * it'll be preserved in a local map.
     */
    void saveDraft(DataRecord dataRecord) {
        // The timestamp is updated before branching, so in-memory records are stamped as well.
        dataRecord.updateTimestamp();
        if (dataRecord.getMetadata().isInMemory()) {
            // Storing by snapshot version overwrites any earlier in-memory record at the same
            // version.
            mInMemoryDataRecords.put(dataRecord.getMetadata().getSnapshotVersion(), dataRecord);
        } else {
            // Failures are logged at INFO and swallowed, so the caller cannot tell that the save
            // did not happen.
            try {
                saveDraft(dataRecord.getMetadata(), dataRecord.getModel());
            } catch (Exception e) {
                String template = "Failed to save draft: clientUniqueId=%s, id=%s";
                Object[] parameters = {dataRecord.getClientUniqueId(), dataRecord.getMetadata().getId()};
                LogUtils.log(ApplicationDRStore.class, Level.INFO, String.format(template, parameters), e);
            }
        }
    }

    /**
     * Replaces the draft page. If the data record is running in memory,
     * it'll be preserved in a local map.
     */
    void replaceDraft(DataRecord dataRecord) {
        dataRecord.updateTimestamp();
        if (dataRecord.getMetadata().isInMemory()) {
            // An in-memory replace moves the record down one version. For example, version 3 is
            // removed, its metadata is set to 2, and it is stored under key 2, overwriting
            // whatever was there.
            int version = dataRecord.getMetadata().getSnapshotVersion();
            mInMemoryDataRecords.remove(version);
            dataRecord.getMetadata().setSnapshotVersion(version - 1);
            mInMemoryDataRecords.put(version - 1, dataRecord);
        } else {
            try {
                DataRecordMetadata metadata = dataRecord.getMetadata();
                mDataRecordHelper.replaceDraft(metadata, dataRecord.getModel());
                // The backup for the current version is dropped only after the database replace
                // returns; if the replace throws, the backup is kept.
                mAttachmentStore.deleteBackup(metadata.getClientUniqueId(), metadata.getSnapshotVersion());
            } catch (Exception e) {
                String template = "Failed to replace draft: clientUniqueId=%s, id=%s";
                Object[] parameters = {dataRecord.getClientUniqueId(), dataRecord.getMetadata().getId()};
                LogUtils.log(ApplicationDRStore.class, Level.INFO, String.format(template, parameters), e);
            }
        }
    }

    void convertOpenDataRecordToDraft(DataRecordMetadata metadata) {
        mDataRecordHelper.convertOpenDataRecordToDraft(metadata);
        // Deletes backups for every version from 0 up to and including the current one. For
        // example, version 2 deletes backups 0, 1 and 2.
        for (int i = 0; i <= metadata.getSnapshotVersion(); i++) {
            mAttachmentStore.deleteBackup(metadata.getClientUniqueId(), i);
        }
    }

    void resetOpenDRSnapshotVersion(DataRecordMetadata metadata) {
        // Versions below 1 have no snapshots to collapse.
        if (metadata.getSnapshotVersion() < 1) {
            return;
        }
        LogUtils.log(ApplicationDRStore.class, Level.INFO, "Reset open DR snapshot");
        // For example, at version 4 backups 1, 2 and 3 are deleted and backup 4 is renamed to 1.
        // Deleting first frees slot 1 for the rename, and the helper then resets the stored
        // version to match.
        for (int i = 1; i < metadata.getSnapshotVersion(); i++) {
            mAttachmentStore.deleteBackup(metadata.getClientUniqueId(), i);
        }
        mAttachmentStore.renameBackup(metadata.getClientUniqueId(),
                metadata.getSnapshotVersion(), 1);
        mDataRecordHelper.resetOpenDRSnapshotVersion(metadata);
    }

    void saveDraft(DataRecordMetadata metadata, DataRecordModel dataRecordModel) {
        mDataRecordHelper.saveDraft(metadata, dataRecordModel);

        if (metadata.isOpen()) {
            // draftExists is checked after the save just above. Open records keep a backup for the
            // current version, created only if none exists yet, while non-open records have that
            // version's backup removed.
            if (metadata.getSnapshotVersion() > 0 || mDataRecordHelper.draftExists(metadata)) {
                mAttachmentStore.createBackupIfNotExist(metadata.getClientUniqueId(), metadata.getSnapshotVersion());
            }
        } else {
            mAttachmentStore.deleteBackup(metadata.getClientUniqueId(), metadata.getSnapshotVersion());
        }
        String template = "Saved data record %s as %s";
        Object[] parameters = {metadata.getClientUniqueId(), metadata.getFormat().name()};
        LogUtils.log(ApplicationDRStore.class, Level.INFO, String.format(template, parameters));
    }

    void deleteOpenDataRecord(DataRecordMetadata dataRecordMetadata) {
        DataRecord removed = mInMemoryDataRecords.remove(dataRecordMetadata.getSnapshotVersion());
        // The remove above takes whatever record sits at that version. If there was none, or its
        // id differs, the stored open record is deleted and its attachments restored from that
        // version's backup. Otherwise removing the in-memory entry is the whole reset.
        if (removed == null || !Objects.equals(removed.getId(), dataRecordMetadata.getId())) {
            mDataRecordHelper.deleteOpenDataRecord(dataRecordMetadata);
            mAttachmentStore.restoreBackup(dataRecordMetadata.getClientUniqueId(),
                    dataRecordMetadata.getSnapshotVersion());
        } else {
            LogUtils.log(ApplicationDRStore.class, Level.INFO, "In-memory draft reset");
        }
    }

    void deleteDraft(DataRecordMetadata dataRecordMetadata) {
        DataRecord removed = mInMemoryDataRecords.remove(dataRecordMetadata.getSnapshotVersion());
        if (removed == null || !Objects.equals(removed.getId(), dataRecordMetadata.getId())) {
            mDataRecordHelper.deleteDataRecord(dataRecordMetadata);
            UploadDRsTable uploadDRsTable = mItemDatabaseHelper.getUploadDRsTable();
            // Attachment files are deleted only when no upload row exists for this client id, so
            // an upload of the same record keeps its files.
            if (!uploadDRsTable.exists(dataRecordMetadata.getClientUniqueId())) {
                mAttachmentStore.deleteAttachments(dataRecordMetadata.getClientUniqueId());
            }

            // Open records also get their attachments restored from the backup at their current
            // snapshot version.
            if (dataRecordMetadata.isOpen()) {
                mAttachmentStore.restoreBackup(dataRecordMetadata.getClientUniqueId(), dataRecordMetadata.getSnapshotVersion());
            }
            LogUtils.log(ApplicationDRStore.class, Level.INFO, "Deleted draft " + dataRecordMetadata.getClientUniqueId());
        } else {
            LogUtils.log(ApplicationDRStore.class, Level.INFO, "In-memory draft reset");
        }
    }

    void deleteDataRecord(DataRecordMetadata dataRecordMetadata) {
        mDataRecordHelper.deleteDataRecord(dataRecordMetadata);
    }

    void declineDraft(DataRecordMetadata metadata) throws DraftLoadException {
        // Uses the current time in milliseconds as the decline timestamp.
        declineDraft(metadata, new GregorianCalendar().getTime().getTime());
    }

    void declineDraft(DataRecordMetadata metadata, long timestamp) throws DraftLoadException {
        // Records that are not dispatched are left untouched without any error.
        if (metadata.isDispatched()) {
            mAttachmentStore.deleteAttachments(metadata.getClientUniqueId());
            // The metadata is changed in place to a declined upload at protocol 5.16 before the
            // record is read, so the record and its manifest carry these values.
            metadata.setFormat(DataRecordFormat.UPLOAD);
            metadata.setTimestamp(timestamp);
            metadata.setDeclined(true);
            metadata.setProtocolVersion("5.16");

            DataRecord dataRecord = mDataRecordHelper.getDataRecord(metadata);
            dataRecord.getModel().setStatus(DataRecordStatus.DispatchDeclined.name());
            // A client data record id is generated only if the model lacks one.
            if (dataRecord.getModel().getClientDataRecordId() == null) {
                dataRecord.getModel().setClientDataRecordId(LangUtils.generateUniqueId());
            }

            // In-memory records are not written to the upload table. A copy becomes the single
            // temp record, and its manifest, sized by the upload string's byte length, is stored
            // under the snapshot version.
            if (metadata.isInMemory()) {
                mTempDataRecord = dataRecord.copy();
                String uploadManifest = generateUploadManifest(dataRecord, dataRecord.toUploadString().getBytes().length);
                mTempUploadManifests.put(metadata.getSnapshotVersion(), uploadManifest);
            } else {
                insertOrUpdateUploadDRsTableContent(dataRecord);
            }
            // The draft is removed last, after the upload form has been stored or held.
            deleteDraft(metadata);
            LogUtils.log(ApplicationDRStore.class, Level.INFO, "Declined dispatched data record: " + metadata.getDispatchedId());
        }
    }

    DataRecord getUploadDataRecord(DataRecordMetadata metadata) {
        return mItemDatabaseHelper.getUploadDRsTable().getDataRecord(metadata);
    }

    DataRecordMetadata getDataRecordMetadataByDispatchedId(String dispatchedId) {
        return mDataRecordHelper.getDataRecordMetadataByDispatchedId(dispatchedId);
    }

    DataRecordMetadata getDataRecordMetadataByClientId(String clientUniqueId, boolean upload) {
        if (upload) {
            return mItemDatabaseHelper.getUploadDRsTable().getDataRecordMetadataByClientId(clientUniqueId);
        } else {
            return mDataRecordHelper.getDataRecordMetadataByClientId(clientUniqueId);
        }
    }

    DataRecordMetadata getDataRecordMetadata(String id, boolean upload) {
        DataRecordMetadata metadata = null;
        // Only the in-memory record with the highest snapshot version is checked. If its id
        // differs, the lookup falls through to the upload or draft table depending on the upload
        // flag.
        if (!mInMemoryDataRecords.isEmpty()) {
            int recentVersion = Collections.max(mInMemoryDataRecords.keySet());
            metadata = mInMemoryDataRecords.get(recentVersion).getMetadata();
        }
        if (metadata != null && Objects.equals(metadata.getId(), id)) {
            return metadata;
        } else if (upload) {
            return mItemDatabaseHelper.getUploadDRsTable().getDataRecordMetadata(id);
        } else {
            return mDataRecordHelper.getDataRecordMetadata(id);
        }
    }

    Object getDataRecordEmailAttachment(DataRecordMetadata metadata) throws DraftLoadException {
        String json;
        Map<String, String> attachments = new HashMap<>();
        Cursor cursor = null;
        // Uploads read JSON from the upload row and map each attachment row's filename to its
        // path. The cursor is closed in finally even if a read throws.
        if (metadata.isUpload()) {
            String template = "Preparing upload email attachment for %s";
            LogUtils.log(ApplicationDRStore.class, Level.INFO, String.format(template, metadata.getClientUniqueId()));
            json = mItemDatabaseHelper.getUploadDRsTable().getDataRecordContent(metadata.getId());
            try {
                cursor = mItemDatabaseHelper.getUploadDRAttachmentsTable().query(metadata.getId());
                while (cursor.moveToNext()) {
                    attachments.put(cursor.getString(cursor.getColumnIndex("_filename")), cursor.getString(cursor.getColumnIndex("_path")));
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        } else {
            String template = "Preparing draft email attachment for %s";
            LogUtils.log(ApplicationDRStore.class, Level.INFO, String.format(template, metadata.getClientUniqueId()));
            // Drafts build JSON from the record and map attachment id to filename, parsed with
            // compression 0. A parse failure is only logged, so the email is built from whatever
            // entries were collected.
            DataRecord dataRecord = mDataRecordHelper.getDataRecord(metadata);
            json = dataRecord.toUploadString();
            try {
                FormUtils.parseAttachments(0, dataRecord.getPages(), (attachmentId, attachmentAnswer, attachmentFile) -> {
                    String existing = attachments.put(attachmentId, attachmentAnswer.getFilename());
                });
            } catch (IOException e) {
                LogUtils.log(ApplicationDRStore.class, Level.WARN, "Unable to extract attachment answers", e);
            }
        }
        return EmailUtils.createDataRecordEmailAttachment(mContext, metadata, json, attachments);
    }

    void saveUpload(DataRecord dataRecord) {
        DataRecordMetadata metadata = dataRecord.getMetadata();
        String protocolVersion = metadata.getProtocolVersion();
        // The protocol is forced to 5.16 while the manifest and rows are built. The original value
        // is restored on each path out: the in-memory branch, the attachment failure return and
        // the success path.
        metadata.setProtocolVersion("5.16");
        // In-memory and incomplete records are not persisted. A copy replaces the single temp
        // record and the manifest is kept per version, so a second call overwrites the first temp
        // record.
        if (metadata.isInMemory() || metadata.isIncomplete()) {
            mTempDataRecord = dataRecord.copy();
            String uploadManifest = generateUploadManifest(dataRecord, dataRecord.toUploadString().getBytes().length);
            mTempUploadManifests.put(metadata.getSnapshotVersion(), uploadManifest);
            // incomplete data records percieved to be in-memory
            if (metadata.isInMemory()) {
                mInMemoryDataRecords.remove(metadata.getSnapshotVersion());
            }
            metadata.setProtocolVersion(protocolVersion);
        } else {
            // Clears the backup at the current version and any earlier attachment rows with this
            // id before new rows are written.
            deleteAttachments(metadata);
            if (!metadata.isDeclined()) {
                try {
                    mUploadAttachmentsProcessing = true;
                    UploadDRAttachmentsTable uploadDRAttachmentsTable = mItemDatabaseHelper.getUploadDRAttachmentsTable();
                    // Attachments are stored with the user's photo compression setting, one row
                    // per parsed attachment.
                    FormUtils.parseAttachments(UserSettings.getInstance().getPhotoCompression(), dataRecord.getPages(),
                            (attachmentId, attachmentAnswer, attachmentFile) -> uploadDRAttachmentsTable.saveAttachment(metadata, attachmentId, attachmentAnswer.getFilename(), attachmentFile));
                } catch (Exception e) {
                    LogUtils.log(ApplicationDRStore.class, Level.INFO, "Failed to save data record attachments " +
                            dataRecord.getClientUniqueId(), e);
                    // On failure the partial attachment rows are deleted and the method returns
                    // before the upload row is written or the draft deleted, so the draft remains.
                    mItemDatabaseHelper.getUploadDRAttachmentsTable().delete(metadata.getId());
                    metadata.setProtocolVersion(protocolVersion);
                    return;
                } finally {
                    mUploadAttachmentsProcessing = false;
                }
            }
            insertOrUpdateUploadDRsTableContent(dataRecord);
            String template = "Saved data record %s as %s";
            Object[] parameters = {dataRecord.getClientUniqueId(), DataRecordFormat.UPLOAD.name()};
            LogUtils.log(ApplicationDRStore.class, Level.INFO, String.format(template, parameters));
            metadata.setProtocolVersion(protocolVersion);
            // The format is switched to DRAFT so that deleteDataRecord removes the draft row
            // rather than an upload.
            metadata.setFormat(DataRecordFormat.DRAFT);
            deleteDataRecord(metadata);
        }
    }

    private void insertOrUpdateUploadDRsTableContent(DataRecord dataRecord) {
        String json = dataRecord.toUploadString();
        String uploadManifest = generateUploadManifest(dataRecord, json.getBytes().length);
        mItemDatabaseHelper.getUploadDRsTable().insertOrUpdateContent(dataRecord.getClientUniqueId(), dataRecord.getMetadata(), json, uploadManifest);
    }

    private String generateUploadManifest(DataRecord dataRecord, long dataRecordSize) {
        String manifestToSave = null;
        try {
            // If the factory throws IOException, null is returned and callers store the null
            // manifest as it is.
            manifestToSave = UploadManifestFactory.generateUploadManifest(null, dataRecord, dataRecordSize);
        } catch (IOException e) {
            LogUtils.log(ApplicationDRStore.class, Level.INFO, "Failed to generate upload manifest:  " + dataRecord.getClientUniqueId(), e);
        }
        return manifestToSave;
    }

    void deleteUpload(DataRecordMetadata metadata) {
        // Clears the single temp record whatever its version, and removes only the manifest stored
        // for this version.
        if (metadata.isInMemory() || metadata.isIncomplete()) {
            mTempDataRecord = null;
            mTempUploadManifests.remove(metadata.getSnapshotVersion());
        } else {
            // Stored uploads lose their attachment files, attachment rows and upload row, in that
            // order.
            mAttachmentStore.deleteAttachments(metadata.getClientUniqueId());
            mItemDatabaseHelper.getUploadDRAttachmentsTable().delete(metadata.getId());
            mItemDatabaseHelper.getUploadDRsTable().delete(metadata.getId());
        }
        LogUtils.log(ApplicationDRStore.class, Level.INFO, "Deleted upload data record " +
                metadata.getClientUniqueId());
    }

    void deleteAttachments(DataRecordMetadata dataRecordMetadata) {
        mAttachmentStore.deleteBackup(dataRecordMetadata.getClientUniqueId(), dataRecordMetadata.getSnapshotVersion());
        mItemDatabaseHelper.getUploadDRAttachmentsTable().delete(dataRecordMetadata.getId());
    }

    List<DataRecordMetadata> getUploads() {
        List<DataRecordMetadata> uploads = new ArrayList<>();
        // The temp record, if any, comes first, followed by one entry per upload row. The cursor
        // is closed after the loop, not in a finally block.
        if (mTempDataRecord != null) {
            uploads.add(mTempDataRecord.getMetadata());
        }
        Cursor cursor = mItemDatabaseHelper.getUploadDRsTable().query();
        while (cursor.moveToNext()) {
            DataRecordMetadata metadata = UploadDRsTable.parse(cursor);
            uploads.add(metadata);
        }
        IOUtils.closeQuietly(cursor);
        return uploads;
    }

    DataRecord getTempDataRecord() {
        return mTempDataRecord;
    }

    /**
     * @return temp upload manifest for upload
     */
    String getTempUploadManifest(int version) {
        return mTempUploadManifests.get(version);
    }

    DataRecordMetadata getOpenDraft() {
        // Stored open drafts take precedence and the first one is returned. Otherwise the
        // in-memory record with the highest version is returned, or null if neither exists.
        List<DataRecordMetadata> openDrafts = mDataRecordHelper.getOpenDrafts();
        if (!openDrafts.isEmpty()) {
            return openDrafts.get(0);
        } else if (mInMemoryDataRecords != null && !mInMemoryDataRecords.isEmpty())  {
            int max = Collections.max(mInMemoryDataRecords.keySet());
            return mInMemoryDataRecords.get(max).getMetadata();
        }
        return null;
    }

    void discardInMemoryDataRecord() {
        // Only the in-memory draft map is cleared; the temp upload record and its manifests stay.
        mInMemoryDataRecords.clear();
    }

    List<DataRecordMetadata> getDraftsByForm(String formId) {
        return mDataRecordHelper.getDraftsByForm(formId);
    }

    List<DataRecordMetadata> getDispatchedDataRecordsByForm(String formId) {
        return mDataRecordHelper.getDispatchedDataRecordsByForm(formId);
    }

    void deleteAll() {
        mDataRecordHelper.deleteAll();
    }

    /**
     * Reports whether saveUpload is currently writing attachment rows.
     */
    boolean isUploadAttachmentsProcessing() {
        return mUploadAttachmentsProcessing;
    }
}
