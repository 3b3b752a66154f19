package net.syvodor.snap.payformscanner;

import io.gallero.payformscanner.PayFormScanner.DetectionResult;
import io.gallero.payformscanner.model.PayFormRecognitionResult;
import io.gallero.payformscanner.model.RecognizedField;

import java.util.Collections;

/**
 * The pay form scanner used when the pay form feature is not licensed (missing SDK class): finds
 * no form and reads no field.
 */
public class StubPayFormScanner implements PayFormScanner {

    @Override
    public DetectionResult preVerifyForm(byte[] data, int width, int height, int orientation) {
        return null;
    }

    @Override
    public PayFormRecognitionResult recognizeForm(byte[] data, int width, int height,
            int orientation) {
        return new PayFormRecognitionResult(Collections.<RecognizedField>emptyList());
    }

    @Override
    public PayFormRecognitionResult recognizeFormJPEG(byte[] data, int width, int height,
            int orientation) {
        return new PayFormRecognitionResult(Collections.<RecognizedField>emptyList());
    }
}
