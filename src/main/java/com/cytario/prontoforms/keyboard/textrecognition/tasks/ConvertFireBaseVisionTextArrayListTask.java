/*
 * Flattens a recognition result into one list of word-level elements, walking blocks and then
 * lines in the order the result returns them, with no change to text or boxes.
 */
package com.cytario.prontoforms.keyboard.textrecognition.tasks;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ConvertFireBaseVisionTextArrayListTask implements Callable<ArrayList<FirebaseVisionText.Element>> {

    private final FirebaseVisionText results;

    public ConvertFireBaseVisionTextArrayListTask(final FirebaseVisionText results) {
        this.results = results;
    }

    @Override
    public ArrayList<FirebaseVisionText.Element> call() {
        final ArrayList<FirebaseVisionText.Element> elements = new ArrayList<>();
        for (FirebaseVisionText.TextBlock block : results.getTextBlocks()) {
            for (FirebaseVisionText.Line line : block.getLines()) {
                // Elements of each line are appended in order, so the list keeps reading order
                // within each line, and an empty result gives an empty list.
                elements.addAll(line.getElements());
            }
        }
        return elements;
    }
}
