/*
 * Callbacks raised during a reconcile run: upload start, completion and failure, form definitions
 * and sent lists delivered as streams, adding and removing ids of items being downloaded,
 * filtering the download list, and a final summary of download and upload counts.
 */
package com.cytario.forms.manage;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ReconcileEventListener {
    void onUploadStart();
    void onUploadStart(DataRecordMetadata drmd);
    void onUploadComplete(String responseMessage, DataRecordMetadata metadata, String uploadResponse);
    void onUploadFailed(DataRecordMetadata metadata, Exception e);
    void processFormDefinition(FormDefinitionMetadata fdmd, InputStream is);
    void processSentList(InputStream is) throws IOException;
    void addDownloadingItemId(String items);
    void removeDownloadingItemId(String id);
    void filterDownloadList(List<FormDefinitionMetadata> forms);
    void onReconcileCompleted(int downloadItemsSize, int downloadedItemsCount, int uploadedRecordsCnt);
}
