/*
 * Holds one item's identifiers, state strings, timestamp strings, flags, attached documents and
 * tags, and moves it across Android component boundaries as a Parcelable. Timestamps stay as the
 * raw UTC strings and are converted on demand by parseTime, which returns -1 for a missing or
 * unparseable value. The parcel constructor and writeToParcel must read and write the same fields
 * in the same order. The nested Document follows the same pattern for each attached document.
 */
package com.cytario.forms.manage;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;

public class SentItemResponse implements Parcelable {

    public static final String STATE_PROCESSING = "Processing";
    public static final String STATE_INCOMPLETE = "Incomplete";
    public static final String STATE_EDITING = "Editing";
    public static final String STATE_UPLOADED = "Uploaded";
    public static final String STATE_SUCCESS = "Success";
    public static final String STATE_ERROR = "Error";

    private String identifier;
    private String name;
    private String clientId;
    private String referenceNumber;
    private String iterationId;
    private String state;
    private String sentboxState;
    private String errorMessage;
    private String created;
    private String uploaded;
    private String lastUpdated;
    private boolean keepData;

    private long reconcileId;
    private long position;

    private boolean editable;
    private boolean claimable;

    /**
     * The parcel constructor replaces these empty immutable defaults. Adding to a default list
     * would throw UnsupportedOperationException.
     */
    private List<Document> documents = Collections.emptyList();
    private List<String> tags = Collections.emptyList();

    /**
     * Reads in the exact order writeToParcel writes. Note that errorMessage comes after
     * lastUpdated here, not at its declaration position; changing either side alone shifts every
     * later field. Booleans travel as one byte, and any non-zero value means true.
     */
    protected SentItemResponse(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        clientId = in.readString();
        referenceNumber = in.readString();
        iterationId = in.readString();
        state = in.readString();
        sentboxState = in.readString();
        created = in.readString();
        uploaded = in.readString();
        lastUpdated = in.readString();
        errorMessage = in.readString();
        keepData = in.readByte() != 0;
        reconcileId = in.readLong();
        position = in.readLong();
        editable = in.readByte() != 0;
        claimable = in.readByte() != 0;

        // createTypedArrayList returns a new ArrayList, or null if a null list was written.
        documents = in.createTypedArrayList(Document.CREATOR);
        tags = in.createStringArrayList();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientId() {
        return clientId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getIterationId() {
        return iterationId;
    }

    public String getState() {
        return state;
    }

    public String getSentboxState() {
        return sentboxState;
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCreated() {
        return created;
    }

    public long getCreatedTime()
    {
        return parseTime(created);
    }

    public String getUploaded() {
        return uploaded;
    }

    public long getUploadedTime()
    {
        return parseTime(uploaded);
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public long getLastUpdatedTime()
    {
        return parseTime(lastUpdated);
    }

    public boolean keepData() {
        return keepData;
    }

    public long getReconcileId() {
        return reconcileId;
    }

    /**
     * Besides name, the reconcile id and position are the only fields that can change after
     * construction.
     */
    public void setReconcileId(long reconcileId) {
        this.reconcileId = reconcileId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isClaimable() {
        return claimable;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Parses a UTC timestamp string with DateTimeUtil and returns the parsed value's getTime(). A
     * null input and a ParseException both yield -1, so callers that compare or sort times must
     * treat -1 as unknown.
     */
    private long parseTime(String time)
    {
        if(time != null) {
            try {
                return DateTimeUtil.parseDateTimeFromUTC(time).getTime();
            } catch (ParseException e) {
                // fall through to -1
            }
        }
        return -1;
    }

    /**
     * Must mirror the parcel constructor field for field. Booleans are written as 1 or 0 bytes,
     * and the two lists come last: documents as typed Parcelables, then tags as strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(clientId);
        dest.writeString(referenceNumber);
        dest.writeString(iterationId);
        dest.writeString(state);
        dest.writeString(sentboxState);
        dest.writeString(created);
        dest.writeString(uploaded);
        dest.writeString(lastUpdated);
        dest.writeString(errorMessage);
        dest.writeByte((byte) (keepData ? 1 : 0));
        dest.writeLong(reconcileId);
        dest.writeLong(position);
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (claimable ? 1 : 0));
        dest.writeTypedList(documents);
        dest.writeStringList(tags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparcelling, for example from an
     * Intent extra.
     */
    public static final Creator<SentItemResponse> CREATOR = new Creator<SentItemResponse>() {
        @Override
        public SentItemResponse createFromParcel(Parcel in) {
            return new SentItemResponse(in);
        }

        @Override
        public SentItemResponse[] newArray(int size) {
            return new SentItemResponse[size];
        }
    };

    public static class Document implements Parcelable {
        private String identifier;
        private String name;
        private String type;
        private String extension;
        private String mimeType;

        /**
         * Reads the five strings in the same order Document.writeToParcel writes them.
         */
        protected Document(Parcel in) {
            identifier = in.readString();
            name = in.readString();
            type = in.readString();
            extension = in.readString();
            mimeType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(identifier);
            dest.writeString(name);
            dest.writeString(type);
            dest.writeString(extension);
            dest.writeString(mimeType);

        }

        public String getIdentifier() {
            return identifier;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getExtension() {
            return extension;
        }

        public String getMimeType() {
            return mimeType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Document> CREATOR = new Creator<Document>() {
            @Override
            public Document createFromParcel(Parcel in) {
                return new Document(in);
            }

            @Override
            public Document[] newArray(int size) {
                return new Document[size];
            }
        };
    }
}
