package net.syvodor.snap.process;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.entity.Page;

/** Text recognition of pages, with or without a PDF of them (missing SDK class). */
public interface TextRecognition {

    /** A prepared recognition; recognize() runs it. */
    interface Recognition {
        OcrResult recognize() throws IOException;
    }

    Recognition withoutPDF(List<Page> pages, Set<Language> languages);

    Recognition withPDF(Document document, List<Page> pages, Set<Language> languages);
}
