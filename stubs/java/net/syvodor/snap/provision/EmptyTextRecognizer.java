package net.syvodor.snap.provision;

import java.util.List;
import java.util.Set;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.process.OcrResult;
import net.syvodor.snap.process.TextRecognition;

/**
 * The TextRecognition used when OCR is not licensed (missing SDK class): recognises no text and
 * makes no PDF.
 */
public class EmptyTextRecognizer implements TextRecognition {

    private static final Recognition NOTHING = new Recognition() {
        @Override
        public OcrResult recognize() {
            return new OcrResult("", null);
        }
    };

    @Override
    public Recognition withoutPDF(List<Page> pages, Set<Language> languages) {
        return NOTHING;
    }

    @Override
    public Recognition withPDF(Document document, List<Page> pages, Set<Language> languages) {
        return NOTHING;
    }
}
