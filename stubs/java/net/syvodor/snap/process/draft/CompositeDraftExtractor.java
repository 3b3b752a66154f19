package net.syvodor.snap.process.draft;

import net.syvodor.snap.entity.SnappingDraft;

/**
 * The default DocumentDraftExtractor (missing SDK class): the combined extractor's documents, or
 * the multiple-documents extractor's when the combined one makes none.
 */
public class CompositeDraftExtractor implements DocumentDraftExtractor {

    private final DocumentDraftExtractor mCombined;
    private final DocumentDraftExtractor mMultiple;

    public CompositeDraftExtractor(CombinedDocumentDraftExtractor combined,
            MultipleDocumentsDraftExtractor multiple) {
        mCombined = combined;
        mMultiple = multiple;
    }

    @Override
    public DocumentDraft[] extract(SnappingDraft draft) {
        DocumentDraft[] drafts = mCombined.extract(draft);
        return drafts.length > 0 ? drafts : mMultiple.extract(draft);
    }
}
