package net.syvodor.snap.process;

import android.content.res.Resources;

import io.gallero.sap.SapManager;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

/** Builds the DocumentProcessor from the pipeline's parts (missing SDK class). */
public class DocumentProcessorBuilder {

    private final SapManager mSapManager;
    private final DocumentStoreStrategy mDocumentStoreStrategy;
    private final PageStoreStrategy mPageStoreStrategy;
    private final ComposerFactory mComposerFactory;
    private final DocumentMonitor<Document> mMonitor;

    public DocumentProcessorBuilder(SapManager sapManager,
            DocumentStoreStrategy documentStoreStrategy, PageStoreStrategy pageStoreStrategy,
            Resources resources, BitmapLruCache bitmapLruCache, ComposerFactory composerFactory,
            DocumentMonitor<Document> monitor, Cleaner cleaner) {
        mSapManager = sapManager;
        mDocumentStoreStrategy = documentStoreStrategy;
        mPageStoreStrategy = pageStoreStrategy;
        mComposerFactory = composerFactory;
        mMonitor = monitor;
    }

    public DocumentProcessor build() {
        return new DocumentProcessor(mSapManager, mDocumentStoreStrategy, mPageStoreStrategy,
                mComposerFactory, mMonitor);
    }
}
