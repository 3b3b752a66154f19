/*
 * Describes one upload as a serializable object: a record's identifier, file name, size and client
 * id, plus a list of attachments that each have their own file name, size and name. Both classes
 * only hold values set through their constructors.
 */
package com.cytario.prontoforms.model.upload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadManifest {
    private long size;

    @SerializedName("record_identifier")
    private String recordIdentifier;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("client_dr_id")
    private String clientDrId;

    private List<Attachment> attachments;


    public UploadManifest(long size, String recordIdentifier, String fileName, String clientDrId, List<Attachment> attachments) {
        this.size = size;
        this.recordIdentifier = recordIdentifier;
        this.fileName = fileName;
        this.clientDrId = clientDrId;
        this.attachments = attachments;
    }

    /**
     * Nested entries are serialized inside the manifest's attachments array, using the same key
     * rules as the outer class.
     */
    public static class Attachment {

        @SerializedName("file_name")
        private String fileName;

        private long size;

        private String name;

        public Attachment(String fileName, long size, String name) {
            this.fileName = fileName;
            this.size = size;
            this.name = name;
        }
    }
}
