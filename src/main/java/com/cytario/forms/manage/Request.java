/*
 * Models one unit of work as an object: each nested subclass names a kind of request, and only
 * some carry inputs, such as a data record wrapper, a reconcile flag, or a search filter and page.
 * The shared base holds a list of data record metadata and a status read from the first record
 * when the request is built from one. It also holds mutable outcome fields (exception, success
 * flag, identifiers, extra info, request code, updated user info, user-initiated flag) that are
 * written and read back on the same instance. Constructors that take a wrapper read its metadata
 * at once, so a null wrapper throws NullPointerException.
 */
package com.cytario.forms.manage;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.prontoforms.UpdatedUserInfo;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;

import java.util.ArrayList;
import java.util.List;

public abstract class Request {
    /**
     * Read from the metadata only at construction; after that it changes only through
     * setDataRecordStatus.
     */
    protected DataRecordStatus mDataRecordStatus;

    public static final class Initialize extends Request {
    }
    public static final class AccountDetails extends Request {
    }

    public static final class UpdateAccountDetails extends Request {
    }

    public static final class Register extends Request {
    }

    public static final class Reset extends Request {
    }

    public static final class Download extends Request {
    }

    public static class Discard extends Request {
        /**
         * Calls the no-argument base constructor, so no wrapper is stored and only the metadata is
         * recorded. A null metadata leaves the status null.
         */
        public Discard(DataRecordMetadata dataRecordMetadata)
        {
            addDataRecordMetadata(dataRecordMetadata);
            mDataRecordStatus = dataRecordMetadata != null ? dataRecordMetadata.getStatus() : null;
        }
    }

    public static final class SingleDiscard extends Discard {
        /**
         * The metadata is taken from the wrapper and passed up before the wrapper is stored,
         * because the Discard constructor needs the metadata first. A null wrapper throws
         * NullPointerException on this line.
         */
        public SingleDiscard(DataRecordWrapper dataRecordWrapper)
        {
            super(dataRecordWrapper.getDataRecordMetadata());
            mDataRecordWrapper = dataRecordWrapper;
        }
    }
    public static final class Save extends Request {
        public Save(DataRecordWrapper dataRecordWrapper)
        {
            super(dataRecordWrapper);
        }
    }

    public static final class Upload extends Request {
        public Upload(DataRecordWrapper dataRecordWrapper)
        {
            super(dataRecordWrapper);
        }
    }

    public static final class SaveSummary extends Request {
        public SaveSummary(DataRecordWrapper dataRecordWrapper)
        {
            super(dataRecordWrapper);
        }
    }


    public static final class Transfer extends Request {
        public Transfer(DataRecordWrapper dataRecordWrapper)
        {
            super(dataRecordWrapper);
        }
    }

    public static final class Email extends Request {
        /**
         * This flag is the only state the request carries. It is fixed at construction and has no
         * setter.
         */
        private boolean mReconcileRequired;

        public Email(boolean reconcileRequired)
        {
            mReconcileRequired = reconcileRequired;
        }

        public boolean isReconcileRequired()
        {
            return mReconcileRequired;
        }
    }

    public static final class Delete extends Request {
    }

    public static final class DeleteUploads extends Request {
    }

    public static final class ForgotPassword extends Request {
        /**
         * Starts as null and has no constructor argument; it is set on the instance after it is
         * created.
         */
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static final class LoginToken extends Request {
    }

    /**
     * The filter and page number are both kept as strings and read through package-private
     * getters, so only code in this package can read them. The items field stays null until
     * setItems stores the results.
     */
    public static final class Search extends Request {
        private String dataRecordNameFilter;
        private String pageNumber;

        private List<SentItemResponse> items;

        public Search(String dataRecordNameFilter, String pageNumber)
        {
            this.dataRecordNameFilter = dataRecordNameFilter;
            this.pageNumber = pageNumber;
        }

        String getDataRecordNameFilter()
        {
            return dataRecordNameFilter;
        }

        String getPageNumber()
        {
            return pageNumber;
        }

        public List<SentItemResponse> getItems() {
            return items;
        }

        public void setItems(List<SentItemResponse> items) {
            this.items = items;
        }
    }

    public static final class ResetRecord extends Request {
    }

    public static final class SendLogs extends Request {

        private boolean mReconcileRequired;

        public SendLogs(boolean reconcileRequired)
        {
            mReconcileRequired = reconcileRequired;
        }

        public boolean isReconcileRequired()
        {
            return mReconcileRequired;
        }
    }

    protected DataRecordWrapper mDataRecordWrapper;
    private Exception exception;
    /**
     * Defaults to false until setSuccessful is called, so a fresh request reads as not successful.
     */
    private boolean successful;
    private String identifier;
    private String documentIdentifier;

    private Object additionalInfo;

    private int requestCode;

    public DataRecordWrapper getDataRecordWrapper() {
        return mDataRecordWrapper;
    }

    public Request()
    {
    }

    /**
     * Stores the wrapper, records its metadata as the first list entry, and copies the metadata's
     * status, or null when the wrapper has no metadata. The list is empty at this point, so the
     * duplicate check cannot skip the entry.
     */
    public Request(DataRecordWrapper dataRecordWrapper)
    {
        mDataRecordWrapper = dataRecordWrapper;

        DataRecordMetadata dataRecordMetadata = dataRecordWrapper.getDataRecordMetadata();
        addDataRecordMetadata(dataRecordMetadata);

        mDataRecordStatus = dataRecordMetadata != null ? dataRecordMetadata.getStatus() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDocumentIdentifier() {
        return documentIdentifier;
    }

    public void setDocumentIdentifier(String documentIdentifier) {
        this.documentIdentifier = documentIdentifier;
    }

    public Object getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Object additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    private ArrayList<DataRecordMetadata> dataRecords;
    /**
     * Creates the list on first use so every reader gets a non-null list. The live list is
     * returned, so changes made by callers change this request's metadata.
     */
    public List<DataRecordMetadata> getDataRecordMetadataList()
    {
        if(dataRecords == null)
            dataRecords = new ArrayList<>();

        return dataRecords;
    }
    /**
     * Returns the first entry, which for wrapper-based requests is the wrapper's metadata, or null
     * when the list is empty.
     */
    public DataRecordMetadata getDataRecordMetadata()
    {
        return hasDataRecordMetadata() ? getDataRecordMetadataList().get(0) : null;
    }
    public boolean hasDataRecordMetadata()
    {
        return !getDataRecordMetadataList().isEmpty();
    }
    /**
     * Skips metadata that contains already finds, which relies on the element's equals, so adding
     * the same record twice keeps one entry. Insertion order is kept.
     */
    public void addDataRecordMetadata(DataRecordMetadata metadata)
    {
        if(!getDataRecordMetadataList().contains(metadata))
            getDataRecordMetadataList().add(metadata);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * True once any exception is set; setting null makes it false again.
     */
    public boolean hasException() {
        return exception != null;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    private UpdatedUserInfo mUpdatedUserInfo;
    public UpdatedUserInfo getUpdatedUserInfo() {
        return mUpdatedUserInfo;
    }

    public void setUpdatedUserInfo(UpdatedUserInfo updatedUserInfo) {
        this.mUpdatedUserInfo = updatedUserInfo;
    }

    private boolean mUserInitiated;
    public boolean isUserInitiated() {
        return mUserInitiated;
    }

    public void setUserInitiated(boolean userInitiated) {
        this.mUserInitiated = userInitiated;
    }

    public DataRecordStatus getDataRecordStatus() {
        return mDataRecordStatus;
    }

    public void setDataRecordStatus(DataRecordStatus dataRecordStatus) {
        this.mDataRecordStatus = dataRecordStatus;
    }
}
