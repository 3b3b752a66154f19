package net.syvodor.snap.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.gallero.sap.SapManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.draft.DocumentDraft;
import net.syvodor.snap.util.bitmap.BitmapUtils;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * Turns a document draft into its PDF (missing SDK class): behind the SDK licence (no result
 * without an active licence), it writes the PDF with the composer the factory picks, a thumbnail
 * of the first page, and tells the monitor. Page images are used as they are stored (the
 * native crop and filters are not in the tree).
 */
public class DocumentProcessor {

    /** A processed document and its PDF file. */
    public static class Result {
        public final Document document;
        public final File documentFile;

        public Result(Document document, File documentFile) {
            this.document = document;
            this.documentFile = documentFile;
        }
    }

    private static final int THUMBNAIL_SIZE = 300;

    private final SapManager mSapManager;
    private final DocumentStoreStrategy mDocumentStoreStrategy;
    private final PageStoreStrategy mPageStoreStrategy;
    private final ComposerFactory mComposerFactory;
    private final DocumentMonitor<Document> mMonitor;

    public DocumentProcessor(SapManager sapManager, DocumentStoreStrategy documentStoreStrategy,
            PageStoreStrategy pageStoreStrategy, ComposerFactory composerFactory,
            DocumentMonitor<Document> monitor) {
        mSapManager = sapManager;
        mDocumentStoreStrategy = documentStoreStrategy;
        mPageStoreStrategy = pageStoreStrategy;
        mComposerFactory = composerFactory;
        mMonitor = monitor;
    }

    /** The processed document, or null when the licence is not active. */
    public Result processDocument(DocumentDraft draft) throws IOException {
        if (!mSapManager.isLicenseActive()) {
            LoggerProvider.getLogger().i("DocumentProcessor",
                    "GalleroSDK license is not valid or expired.");
            return null;
        }
        Document document = draft.getDocument();
        List<Page> pages = draft.getPages();
        for (Page page : pages) {
            page.setProcessed(true);
        }
        File file = mComposerFactory.composer(pages).compose(document, pages);
        if (!pages.isEmpty()) {
            Bitmap image = BitmapFactory.decodeFile(mPageStoreStrategy.getImageFile(
                    pages.get(0).getId(), Page.ImageType.OPTIMIZED).getPath());
            if (image != null) {
                try (OutputStream out = new FileOutputStream(
                        mDocumentStoreStrategy.getThumbnailFile(document.getId()))) {
                    BitmapUtils.createPreview(image, THUMBNAIL_SIZE, THUMBNAIL_SIZE)
                            .compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        mMonitor.onProcessed(document);
        return new Result(document, file);
    }
}
