/*
 * Parcelable requests describing a reconcile operation and its outcome. The abstract base holds
 * shared flags, an identifier, an exception and a duplicate-free list of data record metadata. The
 * final nested subclasses choose the kind of request, and each declares its own CREATOR so
 * unparcelling rebuilds the right subclass. Only Reconcile adds state: a record id, callback URIs
 * and key/value parameter lists, written after the base fields and read back in the same order.
 */
package com.cytario.forms.manage;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.form.Tuple;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class ReconcileRequest implements Parcelable {
    /**
     * Initialised at declaration, so the list already exists when the Parcel constructor calls
     * readList, which appends into the list it is given.
     */
    private ArrayList<DataRecordMetadata> dataRecords = new ArrayList<>();
    private boolean successful;
    private boolean forceResetRequired;
    private boolean userConfirmed;
    private boolean sendLogs;
    private boolean mSendOutboxItemsRequired;
    private String identifier;
    /**
     * Written with writeSerializable. The exception and everything it references must be
     * serializable, or writing the parcel fails.
     */
    private Exception exception;
    /**
     * Defaults to true, so a request counts as user-initiated unless setUserInitiated(false) is
     * called.
     */
    private boolean mUserInitiated = true;
    private boolean mPasswordExpired;

    public ReconcileRequest() {
    }

    protected ReconcileRequest(Parcel in) {
        // Each boolean travels as a single byte, with nonzero meaning true. These reads must
        // follow the exact order of writeToParcel.
        successful = in.readByte() != 0;
        forceResetRequired = in.readByte() != 0;
        userConfirmed = in.readByte() != 0;
        sendLogs = in.readByte() != 0;
        mUserInitiated = in.readByte() != 0;
        identifier = in.readString();
        exception = (Exception) in.readSerializable();
        // Loads the DataRecordMetadata elements with the concrete subclass's class loader.
        in.readList(dataRecords, getClass().getClassLoader());
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Returns the live list. Callers can change it directly, which skips the duplicate check in
     * addDataRecordMetadata.
     */
    public List<DataRecordMetadata> getDataRecordMetadataList() {
        return dataRecords;
    }

    public DataRecordMetadata getDataRecordMetadata() {
        // Returns the first record, or null when the list is empty.
        return hasDataRecordMetadata() ? dataRecords.get(0) : null;
    }

    public boolean hasDataRecordMetadata() {
        return !getDataRecordMetadataList().isEmpty();
    }

    public void addDataRecordMetadata(DataRecordMetadata drmd) {
        // contains relies on DataRecordMetadata equality, so adding an equal record twice leaves
        // one entry.
        if (!getDataRecordMetadataList().contains(drmd))
            getDataRecordMetadataList().add(drmd);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public boolean isForceResetRequired() {
        return forceResetRequired;
    }

    public void setForceResetRequired(boolean forceResetRequired) {
        this.forceResetRequired = forceResetRequired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        this.mPasswordExpired = passwordExpired;
    }

    public boolean isPasswordExpired() {
        return mPasswordExpired;
    }

    public boolean isUserConfirmed() {
        return userConfirmed;
    }

    public void setUserConfirmed(boolean userConfirmed) {
        this.userConfirmed = userConfirmed;
    }

    public boolean isSendLogsRequested() {
        return sendLogs;
    }

    public void setSendLogs(boolean sendLogs) {
        this.sendLogs = sendLogs;
    }

    public boolean isSendOutboxItemsRequired() {
        return mSendOutboxItemsRequired;
    }

    public void setSendOutboxItemsRequired(boolean mSendOutboxItemsRequired) {
        this.mSendOutboxItemsRequired = mSendOutboxItemsRequired;
    }

    public boolean isUserInitiated() {
        return mUserInitiated;
    }

    public void setUserInitiated(boolean userInitiated) {
        this.mUserInitiated = userInitiated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first. Reconcile calls this method before appending its own
        // fields.
        dest.writeByte((byte) (successful ? 1 : 0));
        dest.writeByte((byte) (forceResetRequired ? 1 : 0));
        dest.writeByte((byte) (userConfirmed ? 1 : 0));
        dest.writeByte((byte) (sendLogs ? 1 : 0));
        dest.writeByte((byte) (mUserInitiated ? 1 : 0));
        dest.writeString(identifier);
        dest.writeSerializable(exception);
        dest.writeList(dataRecords);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Carries only base state. Its CREATOR is typed to return ReconcileRequest, while newArray
     * builds an array of this subclass.
     */
    public static final class RedownloadForms extends ReconcileRequest {
        public RedownloadForms() {
        }

        public RedownloadForms(Parcel parcel) {
            super(parcel);
        }


        public static final Creator<ReconcileRequest> CREATOR = new Creator<ReconcileRequest>() {
            @Override
            public ReconcileRequest createFromParcel(Parcel in) {
                return new RedownloadForms(in);
            }

            @Override
            public ReconcileRequest[] newArray(int size) {
                return new RedownloadForms[size];
            }
        };
    }
    public static final class EditSentDataRecord extends ReconcileRequest {
        public EditSentDataRecord(String recordId) {
            // The record id becomes the shared identifier, read back through getIdentifier.
            setIdentifier(recordId);
        }

        public EditSentDataRecord(Parcel parcel) {
            super(parcel);
        }


        public static final Creator<ReconcileRequest> CREATOR = new Creator<ReconcileRequest>() {
            @Override
            public ReconcileRequest createFromParcel(Parcel in) {
                return new EditSentDataRecord(in);
            }

            @Override
            public ReconcileRequest[] newArray(int size) {
                return new EditSentDataRecord[size];
            }
        };
    }

    public static final class ClaimDataRecord extends ReconcileRequest {

        public ClaimDataRecord(String recordId) {
            // As in EditSentDataRecord, the record id becomes the identifier; only the class tells
            // the two requests apart.
            setIdentifier(recordId);
        }

        public ClaimDataRecord(Parcel parcel) {
            super(parcel);
        }


        public static final Creator<ReconcileRequest> CREATOR = new Creator<ReconcileRequest>() {
            @Override
            public ReconcileRequest createFromParcel(Parcel in) {
                return new ClaimDataRecord(in);
            }

            @Override
            public ReconcileRequest[] newArray(int size) {
                return new ClaimDataRecord[size];
            }
        };
    }

    /**
     * Adds a data record id, success and error callback URIs, and an optional list of key/value
     * parameters for each callback.
     */
    public static final class Reconcile extends ReconcileRequest {
        private Uri mSuccessCallbackUri;
        private Uri mErrorCallbackUri;
        private String mDataRecordId;

        /**
         * Null and empty stay distinct through parcelling: a null list writes no entry and reads
         * back null, while an empty list reads back empty.
         */
        private List<Tuple<String, String>> mSuccessCallbackParams;
        private List<Tuple<String, String>> mErrorCallbackParams;

        public Reconcile() {
        }

        public Reconcile(String dataRecordId, Uri successCallbackUri, Uri errorCallbackUri) {
            // Leaves both parameter lists null; set them afterwards with the setters.
            mDataRecordId = dataRecordId;
            mSuccessCallbackUri = successCallbackUri;
            mErrorCallbackUri = errorCallbackUri;
        }

        public Reconcile(Parcel in) {
            // super(in) consumes the base fields first, so these reads start exactly where the
            // base writeToParcel stopped.
            super(in);
            mDataRecordId = in.readString();
            mSuccessCallbackUri = in.readParcelable(Uri.class.getClassLoader());
            mErrorCallbackUri = in.readParcelable(Uri.class.getClassLoader());

            Bundle callbacksBundle = in.readBundle();
            // writeToParcel always writes a bundle. If none is present, both parameter lists stay
            // null.
            if (callbacksBundle != null) {
                // Rebuilds a list from the nested bundle stored under a callback key, one tuple
                // per entry. The order follows the bundle's key set, which may differ from the
                // order the list was written in.
                Function1<String, List<Tuple<String, String>>> readCallback = key -> {
                    Bundle callbackBundle = callbacksBundle.getParcelable(key);
                    // A missing key means the list was null when written.
                    if (callbackBundle == null) {
                        return null;
                    } else {
                        // Sized to the number of entries so the list does not need to grow.
                        List<Tuple<String, String>> callbackValues = new ArrayList<>(callbackBundle.size());
                        for (String cbValueKey : callbackBundle.keySet()) {
                            callbackValues.add(Tuple.<String, String>create(cbValueKey, callbackBundle.getString(cbValueKey)));
                        }
                        return callbackValues;
                    }
                };
                // These keys must match the ones writeToParcel uses.
                mSuccessCallbackParams = readCallback.invoke("x-success");
                mErrorCallbackParams = readCallback.invoke("x-error");
            }
        }

        public String getDataRecordId() {
            return mDataRecordId;
        }

        public Uri getSuccessCallbackUri() {
            return mSuccessCallbackUri;
        }

        public Uri getErrorCallbackUri() {
            return mErrorCallbackUri;
        }

        public void setSuccessCallbackParams(List<Tuple<String, String>> callbackParams) {
            this.mSuccessCallbackParams = callbackParams;
        }

        public List<Tuple<String, String>> getSuccessCallbackParams() {
            return mSuccessCallbackParams;
        }

        public void setErrorCallbackParams(List<Tuple<String, String>> callbackParams) {
            this.mErrorCallbackParams = callbackParams;
        }

        public List<Tuple<String, String>> getErrorCallbackParams() {
            return mErrorCallbackParams;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Base fields go first, matching the order in which the Parcel constructor reads them.
            super.writeToParcel(dest, flags);
            dest.writeString(mDataRecordId);
            dest.writeParcelable(mSuccessCallbackUri, flags);
            dest.writeParcelable(mErrorCallbackUri, flags);

            Bundle callbacksBundle = new Bundle();
            // Each non-null list becomes a nested bundle of string pairs, stored under its
            // callback key.
            Function2<String, List<Tuple<String, String>>, Void> writeCallbackParamsBundle = (key, callbackParams) -> {
                if (callbackParams != null) {
                    Bundle callbackBundle = new Bundle();
                    for (Tuple<String, String> param : callbackParams) {
                        // The tuple's first element is the key, so duplicate keys collapse. For
                        // example, [(a,1),(a,2)] is written as a=2 and reads back as the single
                        // tuple (a,2).
                        callbackBundle.putString(param.first, param.second);
                    }
                    callbacksBundle.putParcelable(key, callbackBundle);
                }
                return null;
            };
            writeCallbackParamsBundle.invoke("x-success", mSuccessCallbackParams);
            writeCallbackParamsBundle.invoke("x-error", mErrorCallbackParams);
            // Written even when empty, so the reader always finds a bundle.
            dest.writeBundle(callbacksBundle);

        }

        public static final Creator<ReconcileRequest> CREATOR = new Creator<ReconcileRequest>() {
            @Override
            public ReconcileRequest createFromParcel(Parcel in) {
                // Rebuilds a Reconcile, including its record id, URIs and callback parameters.
                return new Reconcile(in);
            }

            @Override
            public ReconcileRequest[] newArray(int size) {
                return new Reconcile[size];
            }
        };

    }

    /**
     * Carries only base state; the class itself marks the kind of request.
     */
    public static final class Decline extends ReconcileRequest {
        public Decline() {
        }


        public Decline(Parcel parcel) {
            super(parcel);
        }


        public static final Creator<ReconcileRequest> CREATOR = new Creator<ReconcileRequest>() {
            @Override
            public ReconcileRequest createFromParcel(Parcel in) {
                return new Decline(in);
            }

            @Override
            public ReconcileRequest[] newArray(int size) {
                return new Decline[size];
            }
        };
    }
}
