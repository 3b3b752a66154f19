package net.syvodor.snap.process.draft;

import net.syvodor.snap.entity.SnappingDraft;

/** Splits snapped pages into the documents to make of them (missing SDK class). */
public interface DocumentDraftExtractor {

    DocumentDraft[] extract(SnappingDraft draft);
}
