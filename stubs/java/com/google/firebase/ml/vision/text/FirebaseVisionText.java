/*
 * Keeps recognized text as plain nested data: blocks hold lines, lines hold elements, and each
 * level returns just the text, box, languages and confidence it was built with.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * Stands in for Firebase ML Vision's recognized text (firebase-ml-vision is not served): blocks of
 * lines of elements, each with its text and box. The app also builds these itself from barcodes.
 */
public class FirebaseVisionText {

    private final String mText;
    private final List<TextBlock> mTextBlocks;

    public FirebaseVisionText(String text, List<TextBlock> textBlocks) {
        mText = text;
        mTextBlocks = textBlocks;
    }

    public String getText() {
        return mText;
    }

    public List<TextBlock> getTextBlocks() {
        return mTextBlocks;
    }

    public abstract static class TextBase {

        private final String mText;
        private final Rect mBoundingBox;
        private final List<RecognizedLanguage> mRecognizedLanguages;
        private final Float mConfidence;

        TextBase(String text, Rect boundingBox, List<RecognizedLanguage> recognizedLanguages,
                Float confidence) {
            mText = text;
            mBoundingBox = boundingBox;
            mRecognizedLanguages = recognizedLanguages;
            mConfidence = confidence;
        }

        public String getText() {
            return mText;
        }

        public Rect getBoundingBox() {
            return mBoundingBox;
        }

        public List<RecognizedLanguage> getRecognizedLanguages() {
            return mRecognizedLanguages;
        }

        public Float getConfidence() {
            return mConfidence;
        }
    }

    public static class TextBlock extends TextBase {

        private final List<Line> mLines;

        public TextBlock(String text, Rect boundingBox, List<RecognizedLanguage> languages,
                List<Line> lines, Float confidence) {
            super(text, boundingBox, languages, confidence);
            mLines = lines;
        }

        public List<Line> getLines() {
            return mLines;
        }

        /** No corners are known beyond the box: null, as for a block without them. */
        public Point[] getCornerPoints() {
            // Always null here, whereas Firebase's text block gives the corner points of its
            // recognized text.
            return null;
        }
    }

    public static class Line extends TextBase {

        private final List<Element> mElements;

        public Line(String text, Rect boundingBox, List<RecognizedLanguage> languages,
                List<Element> elements, Float confidence) {
            super(text, boundingBox, languages, confidence);
            mElements = elements;
        }

        public List<Element> getElements() {
            return mElements;
        }
    }

    public static class Element extends TextBase {

        public Element(String text, Rect boundingBox, List<RecognizedLanguage> languages,
                Float confidence) {
            super(text, boundingBox, languages, confidence);
        }
    }
}
