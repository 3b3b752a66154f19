package com.cytario.prontoforms.keyboard;

import android.graphics.Rect;

import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.cytario.prontoforms.camera.TextGraphic;

/**
 * Graphic for a recognized OCR text element within an associated graphic overlay view.
 */
public class OCRTextGraphic extends TextGraphic {

    /**
     * OCR text to be rendered
     */
    private final FirebaseVisionText.Element mFireText;

    /**
     * Creates a graphic for the given OCR text element
     */
    public OCRTextGraphic(FirebaseVisionText.Element firebaseVisionText) {
        // The element is kept as given; text and bounds are read from it each time they are
        // needed.
        mFireText = firebaseVisionText;
    }

    /**
     *
     * @return The OCR text as a string
     */
    @Override
    public String getText() {
        return mFireText.getText();
    }

    /**
     *
     * @return The bounding box to be rendered within
     */
    @Override
    public Rect getBoundingBox() {
        // Coordinates are those the recognizer reported, in the image that was analysed.
        return mFireText.getBoundingBox();
    }
}
