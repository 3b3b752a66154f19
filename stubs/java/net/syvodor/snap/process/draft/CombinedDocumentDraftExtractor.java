package net.syvodor.snap.process.draft;

import android.content.SharedPreferences;

import java.util.UUID;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.SnappingDraft;
import net.syvodor.snap.persistence.DocumentStoreStrategy;

/**
 * Makes one document of all snapped pages (missing SDK class), named after the draft's document
 * name (its new id when it has none) with ".pdf"; nothing for a draft without pages.
 */
public class CombinedDocumentDraftExtractor implements DocumentDraftExtractor {

    public CombinedDocumentDraftExtractor(DocumentStoreStrategy documentStoreStrategy,
            SharedPreferences preferences) {
    }

    @Override
    public DocumentDraft[] extract(SnappingDraft draft) {
        if (draft.getPages().isEmpty()) {
            return new DocumentDraft[0];
        }
        Document document = new Document();
        document.setId(UUID.randomUUID().toString());
        String name = draft.getDocumentName() != null ? draft.getDocumentName() : document.getId();
        document.setName(name + ".pdf");
        return new DocumentDraft[] {new DocumentDraft(document, draft.getPages())};
    }
}
