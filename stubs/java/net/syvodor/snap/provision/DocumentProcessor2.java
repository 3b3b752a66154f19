package net.syvodor.snap.provision;

import io.gallero.sap.SapManager;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.entity.OcrStatus;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.OcrResult;
import net.syvodor.snap.process.TextRecognition;
import net.syvodor.snap.process.compose.SimpleComposer;

/**
 * The TextRecognition of the licensed OCR feature (missing SDK class). The OCR engine is native
 * code that is not in the tree, so no text is recognised; with a PDF asked for, the PDF renderer
 * writes the document's PDF and the document's OCR status is set to DONE.
 */
public class DocumentProcessor2 implements TextRecognition {

    private final PdfRenderer mPdfRenderer;

    public DocumentProcessor2(SapManager sapManager, PdfRenderer pdfRenderer,
            DocumentStoreStrategy documentStoreStrategy, SimpleComposer simpleComposer,
            BlobStoreStrategy blobStoreStrategy, PageStoreStrategy pageStoreStrategy) {
        mPdfRenderer = pdfRenderer;
    }

    @Override
    public Recognition withoutPDF(List<Page> pages, Set<Language> languages) {
        return new Recognition() {
            @Override
            public OcrResult recognize() {
                return new OcrResult("", null);
            }
        };
    }

    @Override
    public Recognition withPDF(final Document document, final List<Page> pages,
            Set<Language> languages) {
        return new Recognition() {
            @Override
            public OcrResult recognize() throws IOException {
                OcrResult result = new OcrResult("", mPdfRenderer.render(document, pages));
                document.setOcrStatus(OcrStatus.DONE);
                return result;
            }
        };
    }
}
