package com.cytario.prontoforms.keyboard.textrecognition;

import android.graphics.Bitmap;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;

public interface CamByteFrameOCRProcessorCallBack {

    /**
     * The status of the image overlay.
     */
    enum TextImageOverlayResult {
        //Initialization state
        Ready,
        //OCR is being processed
        Processing,
        //OCR result has finished and its empty.
        Empty
    }

    /**
     * Updates the text display UI with the provided results
     *
     * @param elements     the recognized {@link FirebaseVisionText.Element}s or null which means that
     *                     the display should be cleared
     * @param transformed  contains the rotated image or a cropped rotated image
     * @param errorMessage the resource ID of a message to display if necessary
     */
    void onComplete(final ArrayList<FirebaseVisionText.Element> elements, final Bitmap transformed, final int errorMessage);

    /**
     * Updates the UI overlay to display loading or ready services.
     */
    void onImageOverlayResultChange(final TextImageOverlayResult result);

}
