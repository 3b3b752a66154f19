/*
 * Derives two geometry values from a scan result: the mean tilt of its blocks, which is used to
 * level the image, and a padded box around all blocks, which is used to crop it. For the tilt, a
 * block without corner points falls back to its bounding box, and a block with neither is skipped.
 * The box uses bounding boxes only.
 */
package com.cytario.prontoforms.keyboard.textrecognition;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

/**
 * Used to calculate the cropping transform used when scanning text from the camera.
 */
public class FirebaseVisionResultCalc {
    private final FirebaseVisionText results;

    public FirebaseVisionResultCalc(FirebaseVisionText results) {
        this.results = results;
    }

    /**
     * Averages atan2 of the vector from the second corner to the first. With corners built from a
     * bounding box these are top-left and top-right, so a level box from x=10 to x=110 gives
     * atan2(-100, 0), which is -pi/2.
     */
    public double getRadians() {
        double totalRadians = 0;
        int count = 0;

        for (final FirebaseVisionText.TextBlock block : results.getTextBlocks()) {
            Point[] corners = block.getCornerPoints();
            if (corners == null) {
                final Rect boundingBox = block.getBoundingBox();
                //just ignore if there's no bounding box as its difficult to calculate radians.
                if (boundingBox == null) {
                    continue;
                }
                corners = new Point[]{
                        new Point(boundingBox.left, boundingBox.top),
                        new Point(boundingBox.right, boundingBox.top),
                        new Point(boundingBox.left, boundingBox.bottom),
                        new Point(boundingBox.right, boundingBox.bottom),
                };
            }
            // Incremented only after usable geometry is found, so skipped blocks do not count
            // toward the average.
            count++;

            final double x = corners[0].x - corners[1].x;
            final double y = corners[0].y - corners[1].y;

            //Angle of the top edge, measured from the y axis.
            double radians = Math.atan2(x, y);
            totalRadians += radians;
        }
        return totalRadians / count;
    }

    /**
     * Starts from an inverted box, with left at the width and right at 0, so that the first
     * bounding box replaces it. The box then grows to the union of all boxes, gains a 50-pixel pad
     * and is clamped to the image. For example, a union of x 30 to 200 and y 40 to 90 in a 300x100
     * image becomes x 0 to 250 and y 0 to 100.
     */
    public Rect getGraphicsBoundingBox(int totalWidth, int totalHeight) {
        final int MARGIN = 50;

        int left = totalWidth;
        int top = totalHeight;
        int right = 0;
        int bottom = 0;

        for (final FirebaseVisionText.TextBlock block : results.getTextBlocks()) {
            Rect boundingBox = block.getBoundingBox();
            if (boundingBox == null) {
                continue;
            }

            if (left > boundingBox.left) {
                left = boundingBox.left;
            }

            if (top > boundingBox.top) {
                top = boundingBox.top;
            }

            if (right < boundingBox.right) {
                right = boundingBox.right;
            }

            if (bottom < boundingBox.bottom) {
                bottom = boundingBox.bottom;
            }
        }

        //Add a margin around the text.
        left -= MARGIN;
        top -= MARGIN;
        right += MARGIN;
        bottom += MARGIN;

        //Keep the box inside the image.
        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        if (right > totalWidth) {
            right = totalWidth;
        }

        if (bottom > totalHeight) {
            bottom = totalHeight;
        }

        return new Rect(left, top, right, bottom);
    }
}
