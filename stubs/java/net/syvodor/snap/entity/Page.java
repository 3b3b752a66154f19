package net.syvodor.snap.entity;

import android.graphics.PointF;

import io.gallero.sdk.process.PDFPageSize;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A page of the document pipeline (missing SDK class, plain data): its id (the name of its
 * directory, see PageStoreStrategy), crop polygon, filter, rotation, PDF page size and whether the
 * stored OPTIMIZED image is final.
 */
public class Page {

    /** The image files of a page directory. */
    public enum ImageType {
        ORIGINAL("original.jpg"),
        PREVIEW("preview.jpg"),
        OPTIMIZED("optimized.jpg"),
        OPTIMIZED_PREVIEW("optimized_preview.jpg");

        private final String mFileName;

        ImageType(String fileName) {
            mFileName = fileName;
        }

        public String getFileName() {
            return mFileName;
        }
    }

    private final String mId;
    private final Map<ImageType, int[]> mImageSizes = new EnumMap<>(ImageType.class);
    private List<PointF> mPolygon = Collections.emptyList();
    private OptimizationType mOptimizationType = OptimizationType.NONE;
    private RotationType mRotationType = RotationType.ROTATION_0;
    private PDFPageSize mPageSize = PDFPageSize.FROM_IMAGE;
    private boolean mProcessed = true;

    public Page() {
        this(UUID.randomUUID().toString());
    }

    public Page(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setImageSize(ImageType imageType, int width, int height) {
        mImageSizes.put(imageType, new int[] {width, height});
    }

    public List<PointF> getPolygon() {
        return mPolygon;
    }

    public void setPolygon(List<PointF> polygon) {
        mPolygon = polygon;
    }

    public OptimizationType getOptimizationType() {
        return mOptimizationType;
    }

    public void setOptimizationType(OptimizationType optimizationType) {
        mOptimizationType = optimizationType;
    }

    public RotationType getRotationType() {
        return mRotationType;
    }

    public void setRotationType(RotationType rotationType) {
        mRotationType = rotationType;
    }

    public PDFPageSize getPageSize() {
        return mPageSize;
    }

    public void setPageSize(PDFPageSize pageSize) {
        mPageSize = pageSize;
    }

    public boolean isProcessed() {
        return mProcessed;
    }

    public void setProcessed(boolean processed) {
        mProcessed = processed;
    }
}
