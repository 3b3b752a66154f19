package net.syvodor.snap.persistence.cleanup;

import io.gallero.sdk.persistence.Page;
import io.gallero.sdk.persistence.PageStorageProcessor;

import java.io.File;
import java.io.IOException;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.util.log.LoggerProvider;

import org.apache.commons.io.FileUtils;

/**
 * Removes the pipeline's leftovers from the file system (missing SDK class): the directories of
 * the pages the provider calls unreferenced, the files in the cleaner's scratch directory,
 * document thumbnails and, on request, an SDK page's stored images. Failures are logged, not thrown.
 */
public class Cleaner {

    private final UnreferencedSourcesProvider mSourcesProvider;
    private final PageStoreStrategy mPageStoreStrategy;
    private final DocumentStoreStrategy mDocumentStoreStrategy;
    private final File mCleanerDir;
    private final PageStorageProcessor mPageStorageProcessor;

    public Cleaner(UnreferencedSourcesProvider sourcesProvider, PageStoreStrategy pageStoreStrategy,
            DocumentStoreStrategy documentStoreStrategy, File cleanerDir,
            PageStorageProcessor pageStorageProcessor) {
        mSourcesProvider = sourcesProvider;
        mPageStoreStrategy = pageStoreStrategy;
        mDocumentStoreStrategy = documentStoreStrategy;
        mCleanerDir = cleanerDir;
        mPageStorageProcessor = pageStorageProcessor;
    }

    /** Deletes the stored image files of an SDK page (its page directory). */
    public void removePage(Page page) {
        mPageStorageProcessor.erasePageData(page);
    }

    public void cleanUp() {
        try {
            for (String pageId : mSourcesProvider.getUnreferencedPageIds()) {
                FileUtils.deleteQuietly(mPageStoreStrategy.getPageDir(pageId));
            }
        } catch (IOException e) {
            LoggerProvider.getLogger().logException(e);
        }
        File[] files = mCleanerDir.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    public void cleanUpDocumentThumbnail(Document document) {
        try {
            FileUtils.deleteQuietly(mDocumentStoreStrategy.getThumbnailFile(document.getId()));
        } catch (IOException e) {
            LoggerProvider.getLogger().logException(e);
        }
    }
}
