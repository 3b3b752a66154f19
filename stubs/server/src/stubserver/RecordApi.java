/*
 * Stand-in replacement for the forms server (stubs/server): submitted records. upload_start
 * hands out a drop box in this server's object store; upload_complete checks that the manifest's
 * files arrived and files the record in the sent list; sent, search, edit, claim and documents
 * work on that list; cloud_storage gives a drop box for logs and stuck records.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class RecordApi {

    static final int SEARCH_PAGE_SIZE = 25;

    private final Store mStore;

    RecordApi(Store store) {
        mStore = store;
    }

    /** Answers the record calls; false when the call is not one of them. */
    boolean handle(Req req, DeviceApi.Caller caller, String action, List<String> rest) throws IOException {
        String call = req.mMethod + " " + action + "/" + rest.size();
        boolean dataRecord = !rest.isEmpty() && "DataRecord".equals(rest.get(0));
        if (call.equals("POST upload_start/1") && dataRecord) {
            uploadStart(req, caller);
        } else if (call.equals("POST upload_complete/2") && dataRecord) {
            uploadComplete(req, caller, rest.get(1));
        } else if (call.equals("GET sent/0") || call.equals("POST search/0")) {
            list(req, caller, call.startsWith("POST"));
        } else if (call.equals("GET document/2")) {
            document(req, rest.get(0), rest.get(1));
        } else if ((call.equals("POST edit/2") || call.equals("POST claim/2")) && dataRecord) {
            editOrClaim(req, caller, action, rest.get(1));
        } else if (call.equals("GET cloud_storage/0")) {
            String folder = caller.mDevice.mId.replaceAll("[^A-Za-z0-9._-]", "_") + "/";
            req.json(200, dropBox(mStore.newDropBox("device-files-" + mStore.mRunId, folder)));
        } else {
            return false;
        }
        return true;
    }

    /** Filed records of one owner, or of the team for null; called with the store locked. */
    int filedCount(String owner) {
        int count = 0;
        for (Store.Record record : mStore.mRecords.values()) {
            count += filed(record) && (owner == null || owner.equals(record.mOwner)) ? 1 : 0;
        }
        return count;
    }

    private static boolean filed(Store.Record record) {
        return !"Pending".equals(record.mState);
    }

    private void uploadStart(Req req, DeviceApi.Caller caller) throws IOException {
        String clientId = req.field("clientUniqueId");
        String iterationId = req.field("iterationId");
        String target = req.field("dataRecordId");
        target = target == null || target.isEmpty() ? null : target;
        if (clientId == null || clientId.isEmpty()) {
            req.error(400, "ValidationFailed", "clientUniqueId is required.");
            return;
        } else if (mStore.form(iterationId) == null) {
            req.error(400, "DataRecordFormNotFound", "The form of this record is not deployed.");
            return;
        }
        Store.Record record;
        synchronized (mStore) {
            Store.Record existing = target == null ? null : mStore.mRecords.get(target);
            for (Store.Record other : mStore.mRecords.values()) {
                if (clientId.equals(other.mClientId) && other != existing) {
                    req.error(409, "DataRecordExists", "This record was already submitted.");
                    return;
                }
            }
            if (existing != null && filed(existing)) {
                if (!caller.mName.equals(existing.mReturnedTo)) {
                    boolean owner = caller.mName.equals(existing.mOwner);
                    String type = existing.mDispatchId != null ? "DispatchAlreadySubmitted" : "DataRecordExists";
                    req.error(409, owner ? type : "NoDataRecordOwner", owner ? "This record was already submitted." : "Another user holds this record.");
                    return;
                }
                record = existing;
            } else if (target != null) {
                if (mStore.mClosedDispatches.contains(caller.mName + "/" + target)) {
                    req.error(409, "DispatchAlreadySubmitted", "This dispatched record was already submitted.");
                    return;
                } else if (existing == null && !mStore.isDispatchedTo(caller.mName, target)) {
                    req.error(404, "ObjectNotFound", "No record " + target + ".");
                    return;
                }
                record = existing == null ? newRecord(target) : existing;
                record.mDispatchId = target;
            } else {
                record = newRecord("dr_" + mStore.randomHex(6));
            }
            Store.Record upload = new Store.Record();
            upload.mOwner = caller.mName;
            upload.mClientId = clientId;
            upload.mIterationId = iterationId;
            upload.mName = req.field("name");
            upload.mProtocol = req.segment(1);
            upload.mFolder = Store.str(caller.mUser, "id") + "/" + record.mId + "/" + mStore.randomHex(3) + "/";
            record.mUpload = upload;
        }
        JsonObject dataRecord = Store.obj("id", record.mId, "clientUniqueId", clientId, "referenceNumber", record.mReference);
        req.json(200, Store.obj("dropbox", dropBox(mStore.newDropBox(mStore.recordBucket(), record.mUpload.mFolder)), "dataRecord", dataRecord));
    }

    private Store.Record newRecord(String id) {
        Store.Record record = new Store.Record();
        record.mId = id;
        record.mReference = mStore.nextReference();
        mStore.mRecords.put(id, record);
        return record;
    }

    private static JsonObject dropBox(Store.DropBox box) {
        return Store.obj("authentication", Store.obj("key", box.mKey, "secret", box.mSecret, "token", box.mToken,
                        "timeout", String.valueOf(Store.DROPBOX_LIFETIME_MS / 1000)),
                "location", Store.obj("bucket", box.mBucket, "folder", box.mFolder));
    }

    private void uploadComplete(Req req, DeviceApi.Caller caller, String id) throws IOException {
        synchronized (mStore) {
            Store.Record record = mStore.mRecords.get(id);
            Store.Record upload = record == null ? null : record.mUpload;
            if (upload == null || !caller.mName.equals(upload.mOwner)) {
                req.error(404, "ObjectNotFound", "No upload for record " + id + ".");
                return;
            }
            String missing = "manifest.json";
            JsonObject data;
            try {
                JsonObject manifest = Store.readJson(objectFile(upload, missing)).getAsJsonObject();
                missing = manifest.has("file_name") ? Store.str(manifest, "file_name") : "data-record.json";
                data = Store.readJson(objectFile(upload, missing)).getAsJsonObject();
                upload.mAttachments.clear();
                for (JsonElement element : manifest.has("attachments") ? manifest.getAsJsonArray("attachments") : new JsonArray()) {
                    JsonObject attachment = element.getAsJsonObject();
                    missing = Store.str(attachment, "file_name");
                    File file = objectFile(upload, missing);
                    if (!file.isFile() || (attachment.has("size") && attachment.get("size").getAsLong() != file.length())) {
                        throw new IOException();
                    }
                    upload.mAttachments.put(missing, attachment.has("name") ? Store.str(attachment, "name") : missing);
                }
            } catch (IOException | RuntimeException e) {
                req.error(400, "ValidationFailed", missing + " has not arrived whole, or is not what the manifest says.");
                return;
            }
            String status = Store.str(data, "status");
            if (record.mDispatchId != null) {
                mStore.mClosedDispatches.add(caller.mName + "/" + record.mDispatchId);
            }
            long now = System.currentTimeMillis();
            if ("DispatchDeclined".equals(status) || "EditCanceled".equals(status)) {
                if (!filed(record)) {
                    mStore.mRecords.remove(record.mId);
                }
                record.mState = "Incomplete".equals(record.mStatus) ? "Incomplete" : "Success";
            } else {
                JsonObject form = mStore.form(upload.mIterationId);
                record.mClientId = upload.mClientId;
                record.mIterationId = upload.mIterationId;
                record.mName = upload.mName != null ? upload.mName : Store.str(data, "name");
                record.mProtocol = upload.mProtocol;
                record.mOwner = caller.mName;
                record.mStatus = status;
                record.mState = "Incomplete".equals(status) ? "Incomplete" : "Success";
                record.mCreated = record.mCreated == 0 ? now : record.mCreated;
                record.mUploaded = now;
                record.mFolder = upload.mFolder;
                record.mAttachments.clear();
                record.mAttachments.putAll(upload.mAttachments);
                record.mTags = form == null ? new ArrayList<>() : Store.strings(form.get("tags"));
            }
            record.mLastUpdated = now;
            record.mReturnedTo = null;
            record.mUpload = null;
        }
        req.noContent();
    }

    private File objectFile(Store.Record upload, String name) {
        return mStore.objectFile(mStore.recordBucket(), upload.mFolder + name);
    }

    /** The caller's sent list, or a search of the team's records by name, one page at a time. */
    private void list(Req req, DeviceApi.Caller caller, boolean search) throws IOException {
        String filter = req.mQuery.getOrDefault("dataRecordNameFilter", "").trim().toLowerCase(Locale.ROOT);
        String pageNumber = req.mQuery.getOrDefault("pageNumber", "1");
        int page = pageNumber.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(pageNumber)) : 1;
        JsonArray list = new JsonArray();
        synchronized (mStore) {
            List<Store.Record> records = new ArrayList<>();
            for (Store.Record record : mStore.mRecords.values()) {
                if (filed(record) && (search ? record.mName != null && record.mName.toLowerCase(Locale.ROOT).contains(filter)
                        : caller.mName.equals(record.mOwner))) {
                    records.add(record);
                }
            }
            records.sort((a, b) -> Long.compare(b.mUploaded, a.mUploaded));
            int from = search ? Math.min(records.size(), (page - 1) * SEARCH_PAGE_SIZE) : 0;
            for (Store.Record record : records.subList(from, search ? Math.min(records.size(), from + SEARCH_PAGE_SIZE) : records.size())) {
                JsonArray documents = new JsonArray();
                documents.add(document("record", "Record " + record.mReference + ".json", "Record", Req.JSON_TYPE));
                record.mAttachments.forEach((file, name) -> documents.add(document(file, name, "Attachment", Store.contentType(name))));
                boolean owner = caller.mName.equals(record.mOwner);
                list.add(Store.obj("identifier", record.mId, "name", record.mName, "clientId", record.mClientId,
                        "referenceNumber", record.mReference, "iterationId", record.mIterationId,
                        "state", record.mState, "sentboxState", record.mState, "created", Store.utc(record.mCreated),
                        "uploaded", Store.utc(record.mUploaded), "lastUpdated", Store.utc(record.mLastUpdated), "keepData", false,
                        "editable", owner && "Success".equals(record.mState),
                        "claimable", !owner && "Incomplete".equals(record.mState),
                        "documents", documents, "tags", record.mTags));
            }
        }
        req.json(200, list);
    }

    private static JsonObject document(String id, String name, String type, String contentType) {
        return Store.obj("identifier", id, "name", name, "type", type,
                "extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                "mimeType", contentType.split(";")[0]);
    }

    private void editOrClaim(Req req, DeviceApi.Caller caller, String action, String id) throws IOException {
        synchronized (mStore) {
            Store.Record record = mStore.mRecords.get(id);
            boolean edit = "edit".equals(action);
            if (record == null || !filed(record)) {
                req.error(404, "ObjectNotFound", "No record " + id + ".");
            } else if (edit && !caller.mName.equals(record.mOwner)) {
                req.error(400, "NoDataRecordOwner", "Another user holds this record.");
            } else if (!(edit ? "Success" : "Incomplete").equals(record.mState)) {
                req.error(400, "ValidationFailed", "This record can't be " + (edit ? "edited" : "claimed") + " now.");
            } else {
                record.mOwner = caller.mName;
                record.mState = "Editing";
                record.mReturnedTo = caller.mName;
                record.mReturnKind = action;
                record.mLastUpdated = System.currentTimeMillis();
                req.noContent();
            }
        }
    }

    /** A document of a filed record: the record itself or one of its attachments. */
    private void document(Req req, String recordId, String documentId) throws IOException {
        File file;
        String name;
        synchronized (mStore) {
            Store.Record record = mStore.mRecords.get(recordId);
            boolean known = record != null && filed(record) && ("record".equals(documentId) || record.mAttachments.containsKey(documentId));
            if (!known) {
                req.error(404, "ObjectNotFound", "No document " + recordId + "/" + documentId + ".");
                return;
            }
            boolean whole = "record".equals(documentId);
            file = mStore.recordFile(record, whole ? "data-record.json" : documentId);
            name = whole ? "Record " + record.mReference + ".json" : record.mAttachments.get(documentId);
        }
        String type = Store.contentType(name);
        req.mExchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name.replaceAll("[\\\\/\"\\r\\n]", "_") + "\"");
        req.send(200, type.contains(";") ? type : type + "; charset=binary", Files.readAllBytes(file.toPath()));
    }
}
