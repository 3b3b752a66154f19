package net.syvodor.snap.provision;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.compose.SimpleComposer;

/**
 * Writes the PDF of an OCR run (missing SDK class). Its text layer would hold the recognised text;
 * there is no OCR engine here, so the PDF holds the page images alone, as SimpleComposer writes it.
 */
public class PdfRenderer {

    private final SimpleComposer mComposer;

    public PdfRenderer(Context context, DocumentStoreStrategy documentStoreStrategy,
            PageStoreStrategy pageStoreStrategy, BlobStoreStrategy blobStoreStrategy) {
        mComposer = new SimpleComposer(documentStoreStrategy, pageStoreStrategy);
    }

    public File render(Document document, List<Page> pages) throws IOException {
        return mComposer.compose(document, pages);
    }
}
