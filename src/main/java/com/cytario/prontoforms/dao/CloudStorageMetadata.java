/*
 * Gson-mapped model of cloud storage metadata: the outer object holds a data record and a storage
 * block, and that block holds authentication values and a folder and bucket location. No field has
 * a setter, so values arrive only through Gson reflection, and any key missing from the JSON
 * leaves its field null.
 */
package com.cytario.prontoforms.dao;

import com.google.gson.annotations.SerializedName;

public class CloudStorageMetadata {
    private DropBox dropbox;
    private DataRecord dataRecord;

    public CloudStorageMetadata() {}

    public DropBox getDropbox(){ return dropbox; }

    public DataRecord getDataRecord() {
        return dataRecord;
    }

    public class DataRecord {
        private String id;
        private String clientUniqueId;
        private String referenceNumber;

        public String getId(){ return id; }

        public String getClientUniqueId() {
            return clientUniqueId;
        }

        public String getReferenceNumber() {
            return referenceNumber;
        }
    }

    public class DropBox {
        private Authentication authentication;
        private Location location;

        public Authentication getAuthentication(){ return authentication; }

        public Location getLocation(){ return location; }
    }

    public class Authentication {
        /**
         * Each field accepts either its plain JSON key or the auth-prefixed alternate, so both
         * payload shapes fill the same field.
         */
        @SerializedName(value = "token", alternate = "authToken")
        private String token;

        @SerializedName(value = "secret", alternate = "authSecret")
        private String secret;

        /**
         * The timeout is kept as the raw string; no conversion to a number happens here.
         */
        @SerializedName(value = "timeout", alternate = "authTimeout")
        private String timeout;

        @SerializedName(value = "key", alternate = "authKey")
        private String key;

        public Authentication() {}

        public String getToken() {
            return token;
        }

        public String getSecret() {
            return secret;
        }

        public String getTimeout() {
            return timeout;
        }

        public String getKey(){ return key; }
    }

    public class Location {
        private String folder;
        private String bucket;

        public Location() {}

        public String getFolder() {
            return folder;
        }

        public String getBucket() {
            return bucket;
        }
    }
}
