package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;

/**
 * Stands in for Firebase ML Vision's text recognizer: it is an OCR engine that no served package
 * provides, so every image yields an empty result (no text blocks).
 */
public class FirebaseVisionTextRecognizer implements Closeable {

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.forResult(new FirebaseVisionText("", Collections.emptyList()));
    }

    /**
     * Frees nothing; Firebase's close releases the recognizer.
     */
    @Override
    public void close() throws IOException {
    }
}
