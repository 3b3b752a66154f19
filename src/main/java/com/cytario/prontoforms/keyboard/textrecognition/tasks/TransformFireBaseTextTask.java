/*
 * Rescales recognized word boxes from one image size to another, so boxes found on one image line
 * up on another image of a different size. Blocks, lines and elements are walked in result order.
 * Each element's box is mapped through a scale-only matrix, with width and height scaled
 * separately, and is then cut back to whole pixels. A new element is built that keeps the original
 * text, languages and confidence.
 */
package com.cytario.prontoforms.keyboard.textrecognition.tasks;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TransformFireBaseTextTask implements Callable<ArrayList<FirebaseVisionText.Element>> {

    private final FirebaseVisionText results;
    private final int originalWidth;
    private final int originalHeight;
    private final int newWidth;
    private final int newHeight;

    public TransformFireBaseTextTask(FirebaseVisionText results, int originalWidth, int originalHeight, int newWidth, int newHeight) {
        this.results = results;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.newWidth = newWidth;
        this.newHeight = newHeight;
    }

    @Override
    public ArrayList<FirebaseVisionText.Element> call() {
        final ArrayList<FirebaseVisionText.Element> elements = new ArrayList<>();
        final Matrix matrix = new Matrix();

        for (FirebaseVisionText.TextBlock block : results.getTextBlocks()) {
            for (FirebaseVisionText.Line line : block.getLines()) {
                for (FirebaseVisionText.Element element : line.getElements()) {

                    // Float division keeps fractions: a width of 1000 scaled to 500 gives 0.5,
                    // where integer division would give 0. A zero original size gives an infinite
                    // or NaN scale rather than an exception.
                    final float widthScale = (float) newWidth / originalWidth;
                    final float heightScale = (float) newHeight / originalHeight;

                    matrix.setScale(widthScale, heightScale);

                    final RectF rectF = new RectF(element.getBoundingBox());
                    matrix.mapRect(rectF);
                    matrix.reset();

                    // The int casts drop each edge's fraction, so left 12.7 becomes 12 and right
                    // 40.9 becomes 40.
                    final Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int)  rectF.right, (int) rectF.bottom);

                    // A new element is built for the scaled box, so the elements inside results
                    // keep their original coordinates.
                    final FirebaseVisionText.Element scaledElement = new FirebaseVisionText.Element(element.getText(), rect, element.getRecognizedLanguages(), element.getConfidence());
                    elements.add(scaledElement);
                }
            }
        }
        return elements;
    }
}
