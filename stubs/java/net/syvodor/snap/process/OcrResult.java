package net.syvodor.snap.process;

import java.io.File;

/**
 * What a text recognition gives (missing SDK class, plain data): the recognised text and, when a
 * PDF was asked for, the PDF file (null otherwise).
 */
public class OcrResult {

    private final String mRecognizedText;
    private final File mSandwichedPdfDocumentFile;

    public OcrResult(String recognizedText, File sandwichedPdfDocumentFile) {
        mRecognizedText = recognizedText;
        mSandwichedPdfDocumentFile = sandwichedPdfDocumentFile;
    }

    public String getRecognizedText() {
        return mRecognizedText;
    }

    public File getSandwichedPdfDocumentFile() {
        return mSandwichedPdfDocumentFile;
    }
}
