/*
 * Central app store behind one process-wide instance that initialize sets. It holds the database
 * helpers for records, downloaded items, branding and key-value settings, and passes draft and
 * outbox work to ApplicationDRStore. A download reconcile runs in two steps. filterDownloadList
 * drops listed items already stored with the same timestamp and edit flag, and removes stored
 * items the server no longer lists. Each downloaded stream then goes to saveItem, which stores it
 * by type and writes the items row last. Item saves, removals and both resets hold mItemLock, and
 * whether a form is open decides if data source updates apply now or wait.
 */
package com.cytario.forms.manage;

import android.content.Context;
import android.database.Cursor;

import com.cytario.forms.AccountDetails;
import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.FormLoadException;
import com.cytario.prontoforms.DataRecordNotFoundException;
import com.cytario.prontoforms.FormNotFoundException;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModelKt;
import com.cytario.prontoforms.api.models.formdefinitions.FormModel;
import com.cytario.prontoforms.api.models.supportinfo.SupportInfo;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.data.BrandingOpenHelper;
import com.cytario.prontoforms.data.DataRecordOpenHelper;
import com.cytario.prontoforms.data.DataRecordsTable;
import com.cytario.prontoforms.data.DataSourceOpenHelper;
import com.cytario.prontoforms.data.DataSourceOpenHelperPool;
import com.cytario.prontoforms.data.DatabaseHelper;
import com.cytario.prontoforms.data.DraftLoadException;
import com.cytario.prontoforms.data.ItemDatabaseHelper;
import com.cytario.prontoforms.data.ItemsTable;
import com.cytario.prontoforms.data.KeyValueOpenHelper;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.JsonUtils;

import org.slf4j.event.Level;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The app's store: drafts, outbox, downloaded items (forms, dispatched records, data sources,
 * resources, branding, support info, configuration), sent items and the key-value settings.
 * Drafts and uploads go through {@link ApplicationDRStore}.
 */
public class ApplicationStore {

    /**
     * Told about every local item the server no longer lists, after it has been removed.
     */
    public interface ItemRemovedListener {
        /**
         * Called once per removed item, after removeItem has deleted its data and its items row.
         */
        void onItemRemoved(FormDefinitionMetadata item);
    }

    /**
     * Stays null until initialize runs, so getInstance returns null before that.
     */
    private static ApplicationStore instance;

    private final Context mContext;
    private final DataRecordOpenHelper mDataRecordOpenHelper;
    private final ItemDatabaseHelper mItemDatabaseHelper;
    private final BrandingOpenHelper mBrandingOpenHelper;
    private final KeyValueOpenHelper mKeyValueOpenHelper;
    private final ApplicationDRStore mDRStore;
    /**
     * Ids are only added, removed and cleared here; reset clears them along with the data.
     */
    private final Set<String> mDownloadingItemIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Serializes saveItem, removeItem, reset and resetForms, so a reset cannot interleave with an
     * item write.
     */
    private final Object mItemLock = new Object();

    /**
     * Runs in Application.onCreate, on the main thread, after EncryptionManager and
     * AttachmentStore.
     */
    public static void initialize(Context context) {
        // The dependent libraries are loaded before the constructor obtains any database helper.
        DatabaseHelper.loadDependantLibs(context);
        // The application context is stored, so the process-wide instance does not hold a
        // shorter-lived context.
        instance = new ApplicationStore(context.getApplicationContext());
        // Runs after instance is assigned, on the record store the constructor built.
        instance.mDRStore.initItemsCount();
        AttachmentStore.getInstance().renameProntoFormsSdDir();
        // The account details live data takes its first value on the main thread, so later reads
        // from any thread get the stored details.
        AccountDetailsDAO.SharedLiveData.getAccountDetails();
    }

    public static ApplicationStore getInstance() {
        return instance;
    }

    private ApplicationStore(Context context) {
        mContext = context;
        mDataRecordOpenHelper = DataRecordOpenHelper.getInstance(context);
        mItemDatabaseHelper = ItemDatabaseHelper.getInstance(context);
        mBrandingOpenHelper = BrandingOpenHelper.getInstance(context);
        mKeyValueOpenHelper = KeyValueOpenHelper.Companion.getInstance(context);
        // The record store shares the same record and item helpers as this class.
        mDRStore = new ApplicationDRStore(context, mDataRecordOpenHelper, mItemDatabaseHelper);
    }

    // ---------------------------------------------------------------- helpers

    public ItemDatabaseHelper getItemDatabaseHelper() {
        return mItemDatabaseHelper;
    }

    public DataRecordOpenHelper getDataRecordOpenHelper() {
        return mDataRecordOpenHelper;
    }

    public BrandingOpenHelper getBrandingOpenHelper() {
        return mBrandingOpenHelper;
    }

    public KeyValueOpenHelper getKeyValueOpenHelper() {
        return mKeyValueOpenHelper;
    }

    public DataSourceOpenHelper getDataSourceOpenHelper(String dataSourceId) {
        // Each data source has its own helper, looked up in the shared pool by id.
        return DataSourceOpenHelperPool.INSTANCE.getDataSourceOpenHelper(mContext, dataSourceId);
    }

    public Collection<? extends DatabaseHelper> getAllDataSourceOpenHelpers() {
        List<DataSourceOpenHelper> helpers = new ArrayList<>();
        // The pool fills the list it is given, and a new list is returned to each caller.
        DataSourceOpenHelperPool.INSTANCE.getAll(mContext, helpers);
        return helpers;
    }

    public AccountDetails getAccountDetails() {
        AccountDetails details = AccountDetailsDAO.SharedLiveData.getAccountDetails().getValue();
        // Never returns null: an empty AccountDetails stands in until the live data holds a value.
        return details != null ? details : new AccountDetails();
    }

    // ---------------------------------------------------------------- reads

    public int getFormDefinitionCount() {
        return countItems(FormDefinitionMetadata.FORMDEFINITION_TYPE);
    }

    public int getDataSourceCount() {
        return countItems(FormDefinitionMetadata.SOURCE_TYPE);
    }

    private int countItems(String type) {
        Cursor cursor = mItemDatabaseHelper.getItemsTable().queryItemsCount(type);
        try {
            // The query yields at most one count row. An empty cursor gives 0, and the cursor is
            // closed even when reading throws.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(ItemsTable.COUNT)) : 0;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    public SupportInfo readSupportInfo() {
        String json = mItemDatabaseHelper.getSupportInfoTable().getJsonContent();
        // Returns null when no JSON is stored, before any parse is tried.
        return json == null ? null : JsonUtils.fromJson(json, SupportInfo.class);
    }

    public Configuration readConfiguration() {
        String json = mItemDatabaseHelper.getConfigurationTable().getJsonContent();
        return json == null ? null : JsonUtils.fromJson(json, Configuration.class);
    }

    public FormDefinitionMetadata readFormDefinitionMetadata(String id) {
        // May return null, which callers such as requestDispatchedReset check.
        return mItemDatabaseHelper.getItemsTable().getItem(id);
    }

    /**
     * @param iterationId the form definition item id
     */
    public FormModel getFormModel(String iterationId) {
        return mItemDatabaseHelper.getFormsTable().getFormModel(iterationId);
    }

    public FormModel getFormModelByFormId(String formId) {
        return mItemDatabaseHelper.getFormsTable().getFormModelByFormId(formId);
    }

    // ---------------------------------------------------------------- forms and records

    public DataRecordWrapper createDataRecordWrapper(FormModel model) throws FormLoadException, QuestionNotFoundException {
        // A new record has no DataRecord yet, only the model and the current user's id.
        return new DataRecordWrapper(model, null, getAccountDetails().getUserId());
    }

    public DataRecordWrapper createDataRecordWrapperById(String id) throws FormLoadException, QuestionNotFoundException {
        return createDataRecordWrapperById(id, false);
    }

    public DataRecordWrapper createDataRecordWrapperById(String id, boolean outbox) throws FormLoadException, QuestionNotFoundException {
        // outbox chooses the table to search and then the loader: the upload copy for the outbox,
        // the draft otherwise.
        DataRecordMetadata metadata = mDRStore.getDataRecordMetadata(id, outbox);
        if (metadata == null) {
            throw DataRecordNotFoundException.createByDataRecordId(id);
        }
        DataRecord dataRecord = outbox ? mDRStore.getUploadDataRecord(metadata) : mDRStore.loadDraft(metadata);
        return createDataRecordWrapper(metadata, dataRecord);
    }

    public DataRecordWrapper createDataRecordWrapperByDispatchedId(String dispatchedId) throws FormLoadException, QuestionNotFoundException {
        DataRecordMetadata metadata = mDRStore.getDataRecordMetadataByDispatchedId(dispatchedId);
        if (metadata == null) {
            throw DataRecordNotFoundException.createByDispatchedId(dispatchedId);
        }
        return createDataRecordWrapper(metadata, mDRStore.loadDraft(metadata));
    }

    public DataRecordWrapper createDataRecordWrapperByClientId(String clientId) throws FormLoadException, QuestionNotFoundException {
        DataRecordMetadata metadata = mDRStore.getDataRecordMetadataByClientId(clientId, false);
        if (metadata == null) {
            throw DataRecordNotFoundException.createByClientId(clientId, false);
        }
        return createDataRecordWrapper(metadata, mDRStore.loadDraft(metadata));
    }

    private DataRecordWrapper createDataRecordWrapper(DataRecordMetadata metadata, DataRecord dataRecord) throws FormLoadException, QuestionNotFoundException {
        if (dataRecord == null) {
            throw DataRecordNotFoundException.createByDataRecordId(metadata.getId());
        }
        // In-memory dispatched records learn their form only from the downloaded model.
        String formId = metadata.getFormId() != null ? metadata.getFormId() : dataRecord.getModel().getIterationId();
        FormModel model = getFormModel(formId);
        if (model == null) {
            // A record whose form is not stored cannot be wrapped, so the form id is reported in
            // the exception.
            throw FormNotFoundException.createById(formId);
        }
        return new DataRecordWrapper(model, dataRecord, getAccountDetails().getUserId());
    }

    public DataRecord getDataRecord(String id) throws DraftLoadException {
        DataRecordMetadata metadata = mDRStore.getDataRecordMetadata(id, false);
        if (metadata == null) {
            throw DataRecordNotFoundException.createByDataRecordId(id);
        }
        return mDRStore.loadDraft(metadata);
    }

    /**
     * The held in-memory upload is found too.
     */
    public DataRecord getOutboxDataRecordByClientId(String clientId) throws DraftLoadException {
        // The outbox table is searched first, then the in-memory temp record. Objects.equals keeps
        // a null client id on either side from throwing.
        DataRecordMetadata metadata = mDRStore.getDataRecordMetadataByClientId(clientId, true);
        if (metadata != null) {
            return mDRStore.getUploadDataRecord(metadata);
        }
        DataRecord temp = mDRStore.getTempDataRecord();
        if (temp != null && Objects.equals(temp.getClientUniqueId(), clientId)) {
            return temp;
        }
        throw DataRecordNotFoundException.createByClientId(clientId, true);
    }

    /**
     * The record being edited (its autosave snapshot), or null.
     */
    public DataRecordMetadata getOpenForm() {
        return mDRStore.getOpenDraft();
    }

    // ---------------------------------------------------------------- drafts

    public void saveDraft(DataRecord dataRecord) {
        mDRStore.saveDraft(dataRecord);
    }

    public void replaceDraft(DataRecord dataRecord) {
        mDRStore.replaceDraft(dataRecord);
    }

    public void deleteOpenDataRecord(DataRecordMetadata metadata) {
        mDRStore.deleteOpenDataRecord(metadata);
    }

    public void resetOpenDRSnapshotVersion(DataRecordMetadata metadata) {
        mDRStore.resetOpenDRSnapshotVersion(metadata);
    }

    public void discardInMemoryDataRecord() {
        mDRStore.discardInMemoryDataRecord();
    }

    /**
     * Moves the record to the outbox.
     */
    public void requestSaveUpload(DataRecord dataRecord) {
        mDRStore.saveUpload(dataRecord);
    }

    /**
     * Drops the open (edited) copy of a record; attachments go back to the last saved state.
     */
    public void requestDiscard(DataRecordMetadata metadata) {
        mDRStore.deleteDraft(metadata);
    }

    public void requestDeleteDraft(DataRecordMetadata metadata) {
        mDRStore.deleteDraft(metadata);
    }

    public void requestDeleteUpload(DataRecordMetadata metadata) {
        mDRStore.deleteUpload(metadata);
    }

    /**
     * Throws away the user's work on a dispatched record and puts the record back as it was
     * dispatched.
     */
    public void requestDispatchedReset(DataRecordMetadata metadata) {
        // The dispatch id is read and the draft deleted first: saveDispatchedRecord writes nothing
        // while a non-dispatched record with this dispatch id is still found.
        String dispatchedId = metadata.getDispatchedId();
        mDRStore.deleteDraft(metadata);
        FormDefinitionMetadata item = dispatchedId == null ? null : readFormDefinitionMetadata(dispatchedId);
        if (item != null) {
            // With record storage disabled the model is null, and saveDispatchedRecord keeps the
            // record in memory only.
            DataRecordModel model = item.getDisableDataRecordStorage() ? null
                    : mItemDatabaseHelper.getDispatchedDRsTable().getDataRecordsModel(dispatchedId);
            saveDispatchedRecord(item, model);
        }
    }

    /**
     * Declined dispatches become uploads with status DispatchDeclined.
     */
    public void requestDecline(List<DataRecordMetadata> list) {
        for (DataRecordMetadata metadata : list) {
            // Each record is declined on its own, so one that fails to load is logged and the rest
            // are still declined.
            try {
                mDRStore.declineDraft(metadata);
            } catch (DraftLoadException e) {
                LogUtils.log(ApplicationStore.class, Level.ERROR, "Failed to decline " + metadata.getDispatchedId(), e);
            }
        }
    }

    /**
     * Applies the data source updates that were held back while a form was open.
     */
    public void processPendingUpdates() {
        // The pending rows are read in full and the cursor closed before any row is changed.
        ItemsTable itemsTable = mItemDatabaseHelper.getItemsTable();
        List<FormDefinitionMetadata> pending = new ArrayList<>();
        Cursor cursor = itemsTable.queryPendingUpdateAvailableItems();
        try {
            while (cursor.moveToNext()) {
                pending.add(ItemsTable.parse(cursor));
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        for (FormDefinitionMetadata item : pending) {
            try {
                if (item.isSource()) {
                    // Only data sources have a cached copy to apply; other item types just have
                    // the flag cleared. If applying fails, the flag stays set, so a later call
                    // tries again.
                    DataSourceOpenHelperPool.INSTANCE.createDataSourceFromCache(mContext, item.getId(), false);
                }
                itemsTable.setPendingUpdateAvailable(item.getId(), false);
                LogUtils.log(ApplicationStore.class, Level.INFO, "Applied pending update of " + item.getId());
            } catch (IOException e) {
                LogUtils.log(ApplicationStore.class, Level.ERROR, "Failed to apply pending update of " + item.getId(), e);
            }
        }
    }

    // ---------------------------------------------------------------- outbox

    /**
     * A File (zip of the record and its attachments) or null.
     */
    public Object getEmailAttachment(DataRecordMetadata metadata) throws DraftLoadException {
        // Passes through the record store's result unchanged, typed as Object.
        return mDRStore.getDataRecordEmailAttachment(metadata);
    }

    public List<DataRecordMetadata> getUploads() {
        return mDRStore.getUploads();
    }

    public void deleteUpload(DataRecordMetadata metadata) {
        mDRStore.deleteUpload(metadata);
        // A transfer keeps its draft until it reached the server; then it goes as a sent draft does.
        if (metadata.isIncomplete()) {
            // The caller's metadata is changed to DRAFT so that deleteDataRecord removes the draft
            // copy as well.
            metadata.setFormat(DataRecordMetadata.DataRecordFormat.DRAFT);
            mDRStore.deleteDataRecord(metadata);
        }
    }

    public DataRecord getTempDataRecord() {
        return mDRStore.getTempDataRecord();
    }

    public String getTempUploadManifest(int version) {
        return mDRStore.getTempUploadManifest(version);
    }

    public boolean isUploadAttachmentsProcessing() {
        return mDRStore.isUploadAttachmentsProcessing();
    }

    // ---------------------------------------------------------------- reset

    /**
     * Removes all local data: records, outbox, items, data sources, attachments, branding and
     * caches. Settings and the auth token stay.
     */
    public void reset() {
        LogUtils.log(ApplicationStore.class, Level.INFO, "Resetting store");
        synchronized (mItemLock) {
            // The held upload's outbox entry is deleted while the record is still at hand, before
            // the in-memory record is discarded.
            DataRecord temp = mDRStore.getTempDataRecord();
            if (temp != null) {
                mDRStore.deleteUpload(temp.getMetadata());
            }
            mDRStore.discardInMemoryDataRecord();
            mDRStore.deleteAll();
            mItemDatabaseHelper.deleteAll();
            DataSourceOpenHelperPool.INSTANCE.deleteAll(mContext);
            AttachmentStore.getInstance().deleteAll();
            mBrandingOpenHelper.resetBranding();
            FileUtils.deleteAllCaches(mContext);
            // Downloads in progress are forgotten together with the data they were writing into.
            mDownloadingItemIds.clear();
        }
    }

    /**
     * Removes the forms and data sources and forgets all items, so the next reconcile downloads
     * everything again. Records and outbox stay.
     */
    public void resetForms() {
        LogUtils.log(ApplicationStore.class, Level.INFO, "Resetting forms");
        synchronized (mItemLock) {
            // Only form rows, the items table and the data sources go; records, the outbox,
            // resources and branding stay.
            mItemDatabaseHelper.getFormsTable().deleteAllRows();
            mItemDatabaseHelper.deleteItemsTable();
            DataSourceOpenHelperPool.INSTANCE.deleteAll(mContext);
        }
    }

    // ---------------------------------------------------------------- reconcile

    /**
     * Takes out of the list the items that are stored at the same version, and removes the local
     * items that the server no longer lists.
     */
    public void filterDownloadList(List<FormDefinitionMetadata> list, ItemRemovedListener listener) {
        if (getOpenForm() == null) {
            // Held-back data source updates are applied only while no form is open.
            processPendingUpdates();
        }
        Map<String, FormDefinitionMetadata> local = new HashMap<>();
        Cursor cursor = mItemDatabaseHelper.getItemsTable().query();
        try {
            while (cursor.moveToNext()) {
                FormDefinitionMetadata item = ItemsTable.parse(cursor);
                local.put(item.getId(), item);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        for (Iterator<FormDefinitionMetadata> iterator = list.iterator(); iterator.hasNext(); ) {
            FormDefinitionMetadata item = iterator.next();
            // Each id the server lists is taken out of local, so afterwards local holds only the
            // items the server dropped. With server A(t=5), B(t=7) and local A(t=5), B(t=6), C,
            // the list becomes [B] and C is removed.
            FormDefinitionMetadata stored = local.remove(item.getId());
            if (stored != null && stored.getTimestamp() == item.getTimestamp()
                    && stored.isEditRequested() == item.isEditRequested()) {
                iterator.remove();
            }
        }

        for (FormDefinitionMetadata item : local.values()) {
            removeItem(item);
            // The listener is optional; removal happens whether or not one is given.
            if (listener != null) {
                listener.onItemRemoved(item);
            }
        }
        LogUtils.log(ApplicationStore.class, Level.INFO, "Items to download: " + list.size() + ", removed: " + local.size());
    }

    /**
     * Each branch handles one item type. An item of none of these types only loses its items row,
     * which is deleted in every case.
     */
    private void removeItem(FormDefinitionMetadata item) {
        synchronized (mItemLock) {
            String id = item.getId();
            if (item.isFormDefinition()) {
                mItemDatabaseHelper.getFormsTable().delete(id);
            } else if (item.isDataRecord()) {
                mItemDatabaseHelper.getDispatchedDRsTable().delete(id);
                DataRecordMetadata metadata = mDRStore.getDataRecordMetadataByDispatchedId(id);
                // Only the untouched dispatch goes; a draft the user started stays.
                if (metadata != null && metadata.getFormat() == DataRecordFormat.DISPATCHED) {
                    mDRStore.deleteDraft(metadata);
                }
            } else if (item.isSource()) {
                DataSourceOpenHelperPool.INSTANCE.deleteDataSource(mContext, id);
            } else if (item.isResource() || item.isDataRecordAttachment()) {
                FileUtils.deleteResourceFile(id);
            } else if (item.isBranding()) {
                mBrandingOpenHelper.resetBranding();
            } else if (item.isBrandingLogo()) {
                mBrandingOpenHelper.resetBrandingLogo();
            } else if (item.isSupportInfo()) {
                mItemDatabaseHelper.getSupportInfoTable().deleteAllRows();
            } else if (item.isConfiguration()) {
                mItemDatabaseHelper.getConfigurationTable().deleteAllRows();
            }
            mItemDatabaseHelper.getItemsTable().delete(id);
            LogUtils.log(ApplicationStore.class, Level.INFO, "Removed " + item.getType() + " " + id);
        }
    }

    /**
     * Stores one downloaded item by its type. On failure the item is not recorded, so the next
     * reconcile downloads it again.
     */
    public void saveItem(FormDefinitionMetadata item, InputStream stream) {
        // Runs under mItemLock. Every exception is logged and swallowed, and the items row is
        // written only after the type-specific data was stored.
        synchronized (mItemLock) {
            try {
                String id = item.getId();
                if (item.isFormDefinition()) {
                    String json = FileUtils.convertStreamToString(stream);
                    FormModel model = JsonUtils.fromJson(json, FormModel.class);
                    if (item.getName() == null) {
                        // A name the server metadata already carries is kept; only a missing one
                        // comes from the form JSON.
                        item.setName(model.getName());
                    }
                    item.setDescription(model.getDescription());
                    // A form without a state is stored as active, and one without an initiation
                    // method as visible both ways.
                    item.setState(model.getState() != null ? model.getState() : FormDefinitionMetadata.ACTIVE_STATE);
                    item.setVisibility(model.getInitiationMethod() != null ? model.getInitiationMethod() : FormDefinitionMetadata.VISIBILITY_BOTH);
                    // A null dependency array stays null instead of becoming an empty list.
                    List<String> dependencies = item.getDependencies() == null ? null : Arrays.asList(item.getDependencies());
                    mItemDatabaseHelper.getFormsTable().insertOrUpdate(id, json, item.getTags(), dependencies);
                    // Dispatched records stored before their form take its settings now.
                    for (DataRecordMetadata dispatched : mDRStore.getDispatchedDataRecordsByForm(id)) {
                        FormDefinitionMetadata record = readFormDefinitionMetadata(dispatched.getDispatchedId());
                        if (record != null) {
                            saveDispatchedRecord(record, mItemDatabaseHelper.getDispatchedDRsTable().getDataRecordsModel(record.getId()));
                        }
                    }
                } else if (item.isDataRecord()) {
                    DataRecordModel model = null;
                    // With storage disabled, the stream is not read and no dispatch JSON is
                    // stored; the inbox row is built from the item alone.
                    if (!item.getDisableDataRecordStorage()) {
                        String json = FileUtils.convertStreamToString(stream);
                        model = JsonUtils.fromJson(json, DataRecordModel.class);
                        mItemDatabaseHelper.getDispatchedDRsTable().insertOrUpdate(id, json);
                    }
                    saveDispatchedRecord(item, model);
                } else if (item.isSource()) {
                    // A data source in use by the open form is replaced once the form is closed.
                    if (getOpenForm() != null) {
                        // The new copy waits in the cache with the pending flag set. The items row
                        // written below keeps that flag until processPendingUpdates applies the
                        // copy.
                        DataSourceOpenHelperPool.INSTANCE.createDataSourceInCache(mContext, id, stream);
                        item.setPendingUpdateAvailable(true);
                    } else {
                        // The old data source is deleted before the new one is created from the
                        // stream.
                        DataSourceOpenHelperPool.INSTANCE.deleteDataSource(mContext, id);
                        DataSourceOpenHelperPool.INSTANCE.createDataSource(mContext, id, stream, false);
                        item.setPendingUpdateAvailable(false);
                    }
                } else if (item.isResource() || item.isDataRecordAttachment()) {
                    FileUtils.saveResourceFile(id, stream);
                } else if (item.isBranding()) {
                    mBrandingOpenHelper.addBrandingText(stream);
                } else if (item.isBrandingLogo()) {
                    mBrandingOpenHelper.addBrandingLogo(stream);
                } else if (item.isSupportInfo()) {
                    mItemDatabaseHelper.getSupportInfoTable().insertOrUpdateJsonContent(FileUtils.convertStreamToString(stream));
                } else if (item.isConfiguration()) {
                    mItemDatabaseHelper.getConfigurationTable().insertOrUpdateJsonContent(FileUtils.convertStreamToString(stream));
                } else {
                    LogUtils.log(ApplicationStore.class, Level.WARN, "Unknown item type " + item.getType() + " of " + id);
                    // An unknown type returns before the items row is written, so it is offered
                    // again on the next reconcile.
                    return;
                }
                // Written last, so only a fully stored item counts as present when
                // filterDownloadList compares timestamps.
                mItemDatabaseHelper.getItemsTable().insertOrUpdate(item);
                LogUtils.log(ApplicationStore.class, Level.INFO, "Saved " + item.getType() + " " + id);
            } catch (Exception e) {
                LogUtils.log(ApplicationStore.class, Level.ERROR, "Failed to save " + item.getType() + " " + item.getId(), e);
            }
        }
    }

    /**
     * Writes the inbox row of a dispatched record. A draft the user already started from it is
     * left as it is. A null model (record storage disabled) keeps the record in memory only; it
     * is downloaded again when opened.
     */
    private void saveDispatchedRecord(FormDefinitionMetadata item, DataRecordModel model) {
        DataRecordMetadata metadata = mDRStore.getDataRecordMetadataByDispatchedId(item.getId());
        // A record the user has already started (any format other than DISPATCHED) keeps its own
        // metadata.
        if (metadata != null && metadata.getFormat() != DataRecordFormat.DISPATCHED) {
            return;
        }
        if (metadata == null) {
            // A new inbox entry takes the client record id from the model, or none when the model
            // is null.
            metadata = new DataRecordMetadata(DataRecordFormat.DISPATCHED, "5.16",
                    model != null ? model.getClientDataRecordId() : null);
        }
        metadata.setDispatchedId(item.getId());
        if (model != null) {
            metadata.setFormId(model.getIterationId());
            FormModel form = getFormModel(model.getIterationId());
            // A dispatch is deletable only when its form is stored and explicitly declinable; a
            // missing form or a null flag gives false.
            metadata.setDeletable(form != null && Boolean.TRUE.equals(form.getDispatchDeclinable()));
            // The server item's name wins over the name in the record model.
            metadata.setName(item.getName() != null ? item.getName() : model.getName());
        } else {
            metadata.setName(item.getName());
        }
        metadata.setDispatchedTimestamp(item.getTimestamp());
        metadata.setDispatchMetadata(item.getDispatchMetadata());
        metadata.setEditRequested(item.isEditRequested());
        metadata.setTags(item.getTags());
        metadata.setInMemory(item.getDisableDataRecordStorage());
        metadata.setSubmittedProtocolVersion(item.getSubmittedProtocolVersion());
        // The status is derived last, from the fields set above.
        metadata.setStatus(DataRecordModelKt.toStatus(DataRecordFormat.DISPATCHED, metadata));
        // A null model is passed on as is, for in-memory records.
        mDataRecordOpenHelper.saveDraft(metadata, model);
    }

    public void saveSentItems(InputStream stream) throws IOException {
        mItemDatabaseHelper.getSentItemTable().saveSentItems(stream);
    }

    public void addDownloadingItemId(String id) {
        mDownloadingItemIds.add(id);
    }

    public void removeDownloadingItemId(String id) {
        mDownloadingItemIds.remove(id);
    }

    /**
     * Gives drafts the tags of their forms (for records saved before tags were kept with them).
     */
    public void copyTagsForDrafts() {
        // Every draft whose form is stored gets that form's tags; drafts without a stored form are
        // skipped.
        Cursor cursor = mDataRecordOpenHelper.getTable().queryDrafts(null, null, null, false);
        try {
            while (cursor.moveToNext()) {
                DataRecordMetadata metadata = DataRecordsTable.parse(cursor);
                FormModel model = getFormModel(metadata.getFormId());
                if (model != null) {
                    mDataRecordOpenHelper.getDraftTagsTable().update(mDataRecordOpenHelper.openWritable(), metadata.getId(), model.getTags());
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        // The flag is cleared even if some drafts were skipped because their form was missing.
        UserSettings.getInstance().setNeedToCopyTags(false);
    }

    /**
     * Gives outbox records the tags of their forms.
     */
    public void copyTagsForOutbox() {
        // Outbox records get their form's tags in the item database's outbox tags table; records
        // whose form is missing are skipped.
        for (DataRecordMetadata metadata : getUploads()) {
            FormModel model = getFormModel(metadata.getFormId());
            if (model != null) {
                mItemDatabaseHelper.getOutboxTagsTable().update(mItemDatabaseHelper.openWritable(), metadata.getId(), model.getTags());
            }
        }
        // The same flag as copyTagsForDrafts is cleared here, after the outbox pass.
        UserSettings.getInstance().setNeedToCopyTags(false);
    }

    /**
     * Logs the stored item counts by type, off the calling thread.
     */
    public void printItemsCountAsync() {
        // Runs on a new thread named ItemsCount. Any failure is logged as a warning, and the
        // cursor is closed in every case.
        new Thread(() -> {
            Cursor cursor = null;
            try {
                cursor = mItemDatabaseHelper.getItemsTable().queryItemsCount();
                StringBuilder text = new StringBuilder("Stored items:");
                while (cursor.moveToNext()) {
                    // Column 0 holds the item type and column 1 its count, e.g. "Stored items:
                    // form=3 source=1 outbox=2".
                    text.append(' ').append(cursor.getString(0)).append('=').append(cursor.getInt(1));
                }
                text.append(" outbox=").append(getUploads().size());
                LogUtils.log(ApplicationStore.class, Level.INFO, text.toString());
            } catch (Exception e) {
                LogUtils.log(ApplicationStore.class, Level.WARN, "Failed to count items", e);
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }, "ItemsCount").start();
    }
}
