package net.syvodor.snap.process.draft;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.SnappingDraft;

/**
 * Makes one document of each snapped page (missing SDK class), named after the draft's document
 * name (the new id when it has none) with the page number and ".pdf".
 */
public class MultipleDocumentsDraftExtractor implements DocumentDraftExtractor {

    public MultipleDocumentsDraftExtractor(SharedPreferences preferences) {
    }

    @Override
    public DocumentDraft[] extract(SnappingDraft draft) {
        DocumentDraft[] drafts = new DocumentDraft[draft.getPages().size()];
        for (int i = 0; i < drafts.length; i++) {
            Document document = new Document();
            document.setId(UUID.randomUUID().toString());
            String name = draft.getDocumentName() != null ? draft.getDocumentName() : document.getId();
            document.setName(name + "_" + (i + 1) + ".pdf");
            drafts[i] = new DocumentDraft(document,
                    Collections.singletonList(draft.getPages().get(i)));
        }
        return drafts;
    }
}
