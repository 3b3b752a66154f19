package io.gallero.payformscanner.model;

import android.graphics.PointF;

import java.util.Collections;
import java.util.List;

/**
 * A pay form found on a camera frame (missing SDK class, plain data; the native detector fills
 * it): whether it is a valid form and its outline in relative frame coordinates.
 */
public class DetectedForm {

    private final boolean mValid;
    private final List<PointF> mPolygon;

    public DetectedForm(boolean valid, List<PointF> polygon) {
        mValid = valid;
        mPolygon = polygon != null ? polygon : Collections.<PointF>emptyList();
    }

    public boolean isValid() {
        return mValid;
    }

    public List<PointF> getPolygon() {
        return mPolygon;
    }
}
