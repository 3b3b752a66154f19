package net.syvodor.snap.process.draft;

import java.util.List;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;

/** One document to be made and its pages (missing SDK class, plain data). */
public class DocumentDraft {

    private final Document mDocument;
    private final List<Page> mPages;

    public DocumentDraft(Document document, List<Page> pages) {
        mDocument = document;
        mPages = pages;
    }

    public Document getDocument() {
        return mDocument;
    }

    public List<Page> getPages() {
        return mPages;
    }
}
