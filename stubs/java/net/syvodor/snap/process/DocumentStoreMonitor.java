package net.syvodor.snap.process;

import java.io.IOException;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.util.log.LoggerProvider;

/** The pipeline's document monitor (missing SDK class): logs where each finished document is stored. */
public class DocumentStoreMonitor implements DocumentMonitor<Document> {

    private final DocumentStoreStrategy mDocumentStoreStrategy;

    public DocumentStoreMonitor(DocumentStoreStrategy documentStoreStrategy) {
        mDocumentStoreStrategy = documentStoreStrategy;
    }

    @Override
    public void onProcessed(Document document) {
        try {
            LoggerProvider.getLogger().d("DocumentStoreMonitor", "Document stored: "
                    + mDocumentStoreStrategy.getDocumentFile(document.getId(), document.getName()));
        } catch (IOException e) {
            LoggerProvider.getLogger().logException(e);
        }
    }
}
