package com.google.firebase.ml.vision.text;

/**
 * Stands in for Firebase ML Vision's recognized language (firebase-ml-vision is not served): the
 * app only passes lists of these on; the stand-in recognizer never makes one.
 */
public class RecognizedLanguage {
}
