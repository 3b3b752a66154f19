/*
 * Holds the metadata of one sent item: its state, error message, several numeric fields and flags,
 * tags and a documents JSON string. The id and client unique id are fixed at construction, and the
 * name is set only by the constructor. Nothing in this class sets claimable, so a newly
 * constructed instance reports false. Equality and hash code depend on the id alone, so two
 * instances with the same id are equal even when their other fields differ.
 */
package com.cytario.forms;

import java.io.Serializable;

/**
 * Holds metadata about a sent item
 */
public final class SentItemMetadata implements Serializable {
    /**
     * Final and the only field used by equals and hashCode.
     */
    private final String id;
    /**
     * Final like the id, but it takes no part in equality.
     */
    private final String clientUniqueId;
    private String iterationId;
    private String state;
    private String sentboxState;
    private String errorMessage;
    private long columnCreated;
    private long columnUploaded;
    private long lastUpdated;
    private int keepDate;
    private int localReconcileId;
    private int localItemPosition;
    private String localDataID;
    private String name;
    private String referenceNumber;
    /**
     * Read through getEditable rather than an is-prefixed getter.
     */
    private boolean editable;
    private boolean claimable;
    private String tags;
    private String documentsJson;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getIterationId() {
        return iterationId;
    }

    public void setIterationId(String iterationId) {
        this.iterationId = iterationId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSentboxState() {
        return sentboxState;
    }

    public void setSentboxState(String sentboxState) {
        this.sentboxState = sentboxState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getColumnCreated() {
        return columnCreated;
    }

    public void setColumnCreated(long columnCreated) {
        this.columnCreated = columnCreated;
    }

    public long getColumnUploaded() {
        return columnUploaded;
    }

    public void setColumnUploaded(long columnUploaded) {
        this.columnUploaded = columnUploaded;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public int getKeepDate() {
        return keepDate;
    }

    public void setKeepDate(int keepDate) {
        this.keepDate = keepDate;
    }

    public int getLocalReconcileId() {
        return localReconcileId;
    }

    public void setLocalReconcileId(int localReconcileId) {
        this.localReconcileId = localReconcileId;
    }

    public int getLocalItemPosition() {
        return localItemPosition;
    }

    public void setLocalItemPosition(int localItemPosition) {
        this.localItemPosition = localItemPosition;
    }

    public String getLocalDataID() {
        return localDataID;
    }

    public void setLocalDataID(String localDataID) {
        this.localDataID = localDataID;
    }

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isClaimable() {
        return claimable;
    }

    public String getDocumentsJson() {
        return documentsJson;
    }

    public void setDocumentsJson(String documentsJson) {
        this.documentsJson = documentsJson;
    }

    /**
     * The name is fixed here because the class has no setter for it.
     */
    public SentItemMetadata(String id, String clientUniqueId, String name) {
        this.id = id;
        this.clientUniqueId = clientUniqueId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getClientUniqueId() {
        return clientUniqueId;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is always equal, even when its id is null.
        if (o == this) return true;
        if (o instanceof SentItemMetadata) {
            final SentItemMetadata other = (SentItemMetadata) o;
            // An instance with a null id equals no other instance, even one whose id is also null.
            // Two instances with the id "a" are equal whatever their other fields hold.
            return getId() == null ? false : getId().equals(other.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; equal ids give equal hashes, which keeps this consistent with
        // equals.
        return getId() == null ? 0 : getId().hashCode();
    }
}
