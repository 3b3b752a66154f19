package net.syvodor.snap.lib.detector;

import android.graphics.PointF;

/**
 * A straight edge found by the contour detector (missing SDK class, plain data): its two end
 * points in coordinates relative to the image (0..1).
 */
public class Line2D {

    public final PointF start;
    public final PointF end;

    public Line2D(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }
}
