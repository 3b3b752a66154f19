/*
 * Implements every ReconcileEventListener callback as an empty method, so a subclass overrides
 * only the events it needs.
 */
package com.cytario.forms.manage;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ReconcileEventListenerAdapter implements ReconcileEventListener {
    @Override public void onUploadStart() {
    }

    @Override
    public void onUploadStart(DataRecordMetadata drmd) {

    }

    @Override
    public void onUploadComplete(String responseMessage, DataRecordMetadata metadata, String uploadResponse) {

    }

    @Override public void onUploadFailed(DataRecordMetadata metadata, Exception e) {
    }

    /**
     * Leaves the stream unread and open. An override that needs the form definition content must
     * read it itself.
     */
    @Override public void processFormDefinition(FormDefinitionMetadata fdmd, InputStream is) {
    }

    /**
     * Keeps the throws clause so overriding methods may still throw IOException.
     */
    @Override public void processSentList(InputStream is) throws IOException {
    }

    @Override
    public void addDownloadingItemId(String items) {

    }

    @Override
    public void removeDownloadingItemId(String id) {

    }

    @Override
    public void filterDownloadList(List<FormDefinitionMetadata> forms) {

    }

    @Override
    public void onReconcileCompleted(int downloadItemsSize, int downloadedItemsCount, int uploadedRecordsCnt) {

    }
}
