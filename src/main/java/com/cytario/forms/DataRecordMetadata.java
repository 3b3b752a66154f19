/*
 * Holds the identity and lifecycle state of one data record: generated or supplied ids, form and
 * protocol versions, format, status, dispatch and deletion flags, and tags. The record's status is
 * derived from its format through DataRecordModelKt.toStatus whenever the format is set or a
 * record is built. Several predicates (dispatched, draft, inbox draft, declined, deletable) are
 * computed from dispatchedId together with the stored flags rather than kept as separate fields.
 * Accessors for ids, name, timestamp, format, status, tags and the dispatch and deletion flags
 * lock on the instance, while the remaining plain setters and getters do not.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.DataRecordModelKt;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.api.models.items.DispatchMetadata;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.utils.VersionUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DataRecordMetadata implements Serializable {

    /**
     * Pattern of two-digit year, month, day, then hours, minutes, seconds and milliseconds, so ids
     * formed from it sort by creation time within one century.
     */
    public static final String ID_DATE_FORMAT = "yyMMdd_HHmmss_SSS";

    /**
     * Fixed so that serialized records stay readable as long as the field layout is compatible.
     */
    public static final long serialVersionUID = 6778561055323458300L;

    /**
     * SimpleDateFormat keeps state while formatting and is not thread-safe; this shared instance
     * is used by every new record, so construction locks on it while formatting.
     */
    public static final SimpleDateFormat ID_CREATOR = new SimpleDateFormat(ID_DATE_FORMAT, Locale.US);

    public enum DataRecordFormat {
        DRAFT,
        DISPATCHED,
        UPLOAD,
        @Deprecated DITTO,
        OPEN,
        INCOMPLETE
    }

    /**
     * Two records are equal only by id; a record with a null id equals nothing but itself, since
     * the identity check runs first.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DataRecordMetadata) {
            DataRecordMetadata other = (DataRecordMetadata) o;
            if (getId() == null) {
                return false;
            }
            return getId().equals(other.getId());
        }

        return false;
    }

    /**
     * Hashes by id alone, matching equals, so records keep working as map or set keys after other
     * fields change.
     */
    public int hashCode() {
        return this.getId().hashCode();
    }
    /**
     * Set once by a constructor and never reassigned; equality and hashing depend on it.
     */
    private final String id;
    private final String clientUniqueId;
    private String formId;
    private String name;
    private String protocolVersion;
    /**
     * Changing this through setFormat also recomputes mStatus, so the two are kept in step.
     */
    private DataRecordFormat format;
    private boolean deletable;
    private boolean declined;
    private String mSubmittedProtocolVersion;
    private long timestamp;
    private long dispatchedTimestamp;
    private String dispatchedId;
    /**
     * Starts as an empty list rather than null, so callers can iterate tags before any are set.
     */
    private List<String> tags = Collections.emptyList();
    private String mClientVersionName;
    private Date mStartTime;
    private int mSnapshotVersion;

    private boolean mInMemory;
    private DispatchMetadata mDispatchMetadata;
    private boolean mEditRequested;
    /**
     * Derived from format when set through a constructor or setFormat, but setStatus can replace
     * it until the next setFormat call.
     */
    private DataRecordStatus mStatus;

    public String getId() {
        synchronized (this) {
            return id;
        }
    }

    public String getSubmittedProtocolVersion() { return mSubmittedProtocolVersion; }

    public void setSubmittedProtocolVersion(String pSubmittedProtocolVersion) {
        mSubmittedProtocolVersion = pSubmittedProtocolVersion;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Tells if this record's protocol version is less than <var>pVersion</var>
     * @param pVersion to compare against
     * @return true if this record's protocol version is less than <var>pVersion</var>, false otherwise
     */
    public boolean isProtocolVersionOlderThan(String pVersion) {
        // Returns true only when VersionUtils.compare reports a negative result, so equal versions
        // count as not older.
        return VersionUtils.compare(getProtocolVersion(), pVersion) < 0;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getClientUniqueId() {
        synchronized (this) {
            return clientUniqueId;
        }
    }

    public String getDispatchedId() {
        synchronized (this) {
            return dispatchedId;
        }
    }

    public void setDispatchedId(String dispatchedId) {
        synchronized (this) {
            this.dispatchedId = dispatchedId;
        }
    }

    public String getFormId() {
        synchronized (this) {
            return formId;
        }
    }

    public void setFormId(String formId) {
        synchronized (this) {
            this.formId = formId;
        }
    }

    public String getName() {
        synchronized (this) {
            return name;
        }
    }

    public void setName(String name) {
        synchronized (this) {
            this.name = name;
        }
    }

    public long getTimestamp() {
        synchronized (this) {
            return timestamp;
        }
    }

    public void setTimestamp(long timestamp) {
        synchronized (this) {
            this.timestamp = timestamp;
        }
    }

    public long getDispatchedTimestamp() {
        return dispatchedTimestamp;
    }

    public void setDispatchedTimestamp(long dispatchedTimestamp) {
        this.dispatchedTimestamp = dispatchedTimestamp;
    }

    public DataRecordFormat getFormat() {
        synchronized (this) {
            return format;
        }
    }

    public void setFormat(DataRecordFormat format) {
        synchronized (this) {
            this.format = format;
            // The current instance is passed to toStatus, so the status is derived after the new
            // format is already stored.
            mStatus = DataRecordModelKt.toStatus(format, this);
        }
    }

    /**
     * Data record status.
     */
    public DataRecordStatus getStatus() {
        synchronized (this) {
            return mStatus;
        }
    }

    public void setStatus(DataRecordStatus status) {
        synchronized (this) {
            mStatus = status;
        }
    }

    public boolean hasDispatchedStatus(DispatchMetadata.Status status) {
        synchronized (this) {
            // Returns false when no dispatch metadata has been attached, whatever status is asked
            // for.
            return mDispatchMetadata != null && mDispatchMetadata.getStatus() == status;
        }
    }

    public List<String> getTags() {
        synchronized (this) {
            return tags;
        }
    }

    public void setTags(List<String> tags) {
        synchronized (this) {
            this.tags = tags;
        }
    }

    public boolean isDeletable() {
        synchronized (this) {
            // A record that was never dispatched is always deletable; a dispatched one needs the
            // deletable flag set and no edit request, e.g. dispatched with deletable true and
            // mEditRequested true gives false.
            return !isDispatched() || (deletable && !mEditRequested);
        }
    }

    public void setDeletable(boolean deletable) {
        synchronized (this) {
            this.deletable = deletable;
        }
    }

    public boolean isDeclined() {
        synchronized (this) {
            return declined && isDispatched(); // only record as actually declined if dispatched
        }
    }

    public void setDeclined(boolean declined) {
        synchronized (this) {
            this.declined = declined;
        }
    }

    public boolean isDispatched() {
        synchronized (this) {
            // Dispatch is inferred solely from a non-null dispatchedId; setting it to null makes
            // the record count as undispatched again.
            return dispatchedId != null;
        }
    }

    public boolean isUpload() {
        return getFormat() == DataRecordFormat.UPLOAD;
    }

    public boolean isDraft() {
        // Undispatched drafts are distinguished from inbox drafts by dispatchedId, so exactly one
        // of isDraft and isInboxDraft can be true for a DRAFT record.
        return getFormat() == DataRecordFormat.DRAFT && !isDispatched();
    }

    /** @return true if a draft (as opposed to available draft) from the dispatch inbox.  These can potentially
     * be declined, available drafts cannot. */
    public boolean isInboxDraft() {
        return getFormat() == DataRecordFormat.DRAFT && isDispatched();
    }

    public boolean isOpen() {
        return getFormat() == DataRecordFormat.OPEN;
    }

    public boolean isIncomplete() {
        return getFormat() == DataRecordFormat.INCOMPLETE;
    }

    public DataRecordMetadata(DataRecordFormat format, String protocolVersion, String clientUniqueId) {
        // The shared formatter is locked while the current time is formatted into the id.
        synchronized (ID_CREATOR) {
            this.id = ID_CREATOR.format(new Date());
        }
        // A null client id is replaced with a freshly generated one, so records built here always
        // carry a client id.
        this.clientUniqueId = clientUniqueId != null ? clientUniqueId : LangUtils.generateUniqueId();
        this.format = format;
        // New records start with a zero timestamp until setTimestamp is called.
        this.timestamp = 0;
        this.protocolVersion = protocolVersion;
        mStatus = DataRecordModelKt.toStatus(format, this);
    }

    /**
     * Copies every field, including id, so the copy equals the source; tags and start time are
     * assigned by reference, so list and Date objects are shared with the source.
     */
    public DataRecordMetadata(DataRecordMetadata _in) {
        this.id = _in.id;
        this.clientUniqueId = _in.clientUniqueId;
        this.format = _in.format;
        this.formId = _in.formId;
        this.name = _in.name;
        this.timestamp = _in.timestamp;
        this.protocolVersion = _in.protocolVersion;
        // The status computed here runs before dispatch fields are copied and is then replaced by
        // the source's status, so the copy keeps whatever status the source had.
        mStatus = DataRecordModelKt.toStatus(format, this);
        this.dispatchedId = _in.dispatchedId;
        this.deletable = _in.deletable;
        this.declined = _in.declined;
        this.mStatus = _in.mStatus;
        this.mDispatchMetadata = _in.mDispatchMetadata;
        this.mEditRequested = _in.mEditRequested;
        this.tags = _in.tags;
        this.mClientVersionName = _in.mClientVersionName;
        this.mInMemory = _in.mInMemory;
        this.mStartTime = _in.mStartTime;
        this.mSnapshotVersion = _in.mSnapshotVersion;
        this.dispatchedTimestamp = _in.dispatchedTimestamp;
        this.mSubmittedProtocolVersion = _in.mSubmittedProtocolVersion;
    }

    /**
     * Takes the id and client id from the caller as given, with no generation for null values, and
     * derives the status from the supplied format.
     */
    public DataRecordMetadata(String id, String clientUniqueId, DataRecordFormat format, String formId, String name, long timestamp, String protoccolVersion) {
        this.id = id;
        this.clientUniqueId = clientUniqueId;
        this.format = format;
        this.formId = formId;
        this.name = name;
        this.timestamp = timestamp;
        this.protocolVersion = protoccolVersion;
        mStatus = DataRecordModelKt.toStatus(format, this);
    }

    @Override
    public String toString() {
        // In-memory records print only their client id, others include the name as well.
        return isInMemory()? String.format("DR: %s", clientUniqueId)
                : String.format("DR: %s; name=%s", clientUniqueId, name);
    }

    public boolean isInMemory() { return mInMemory; }

    public void setInMemory(boolean pInMemory) { mInMemory = pInMemory; }


    public Date getStartTime() { return mStartTime; }

    /**
     * The argument is stored as the start time.
     */
    public void setStartTime(Date pModificationTime) { mStartTime = pModificationTime; }

    public int getSnapshotVersion() { return mSnapshotVersion; }

    public void setSnapshotVersion(int pSnapshotVersion) { mSnapshotVersion = pSnapshotVersion; }

    public DispatchMetadata getDispatchMetadata() {
        return mDispatchMetadata;
    }

    public void setDispatchMetadata(DispatchMetadata pDispatchMetadata) {
        mDispatchMetadata = pDispatchMetadata;
    }

    public boolean isEditRequested() {
        return mEditRequested;
    }

    public void setEditRequested(boolean pEditRequested) {
        mEditRequested = pEditRequested;
    }

    public String getClientVersionName() { return mClientVersionName; }

    public void setClientVersionName(String pClientVersionName) {
        mClientVersionName = pClientVersionName;
    }


}
