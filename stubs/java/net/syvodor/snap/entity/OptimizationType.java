package net.syvodor.snap.entity;

/**
 * Image filters of the document pipeline (missing SDK class, plain enum); getName() names the
 * filtered preview file of a page.
 */
public enum OptimizationType {
    NONE, COLOR_ENHANCED, GRAYSCALE, BINARIZED, COLOR_DOCUMENT, PURE_BINARIZED, BACKGROUND_CLEAN,
    BLACK_AND_WHITE, OTSU_BINARIZATION, DEEP_BINARIZATION, EDGE_HIGHLIGHT, LOW_LIGHT_BINARIZATION;

    public String getName() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
