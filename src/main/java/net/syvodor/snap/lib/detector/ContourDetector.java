/*
 * Wraps one native document detector, held as a long pointer, behind Java overloads for several
 * input forms. The detect overloads run contour detection on NV21 frames, encoded bytes, files or
 * bitmaps. The processImage overloads apply a polygon crop plus an IMAGE_FILTER_* value and return
 * a new bitmap. Encoded and NV21 inputs are first turned into an ARGB_8888 bitmap in Java, passed
 * to the native call and recycled right after it returns. The getters and setters work on the same
 * native instance as detect, and dispose releases that instance through a Disposer.
 */
package net.syvodor.snap.lib.detector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.rjeschke.neetutils.dispose.Disposable;
import com.github.rjeschke.neetutils.dispose.Disposer;

import java.io.IOException;
import java.util.List;

public class ContourDetector implements Disposable {

    public static final int IMAGE_FILTER_NONE = 0;
    public static final int IMAGE_FILTER_COLOR_ENHANCED = 1;
    public static final int IMAGE_FILTER_GRAY = 2;
    public static final int IMAGE_FILTER_BINARIZED = 3;
    public static final int IMAGE_FILTER_COLOR_DOCUMENT = 4;
    public static final int IMAGE_FILTER_PURE_BINARIZED = 11;
    public static final int IMAGE_FILTER_BACKGROUND_CLEAN = 13;
    public static final int IMAGE_FILTER_BLACK_AND_WHITE = 14;
    public static final int IMAGE_FILTER_OTSU_BINARIZATION = 15;
    public static final int IMAGE_FILTER_DEEP_BINARIZATION = 16;
    public static final int IMAGE_FILTER_EDGE_HIGHLIGHT = 17;
    public static final int IMAGE_FILTER_LOW_LIGHT_BINARIZATION = 18;

    // Lookup tables mapping (component + 256) to the clamped channel bits of an ARGB pixel.
    private static final int[] COLOR_CLAMP_RED = new int[768];
    private static final int[] COLOR_CLAMP_GREEN = new int[768];
    private static final int[] COLOR_CLAMP_BLUE = new int[768];

    /**
     * Handle to the native detector returned by ctor and passed as the first argument to every
     * native method; zero means creation failed, which the constructor rejects.
     */
    private final long pointer;

    /**
     * Owns the release of the native handle; dispose forwards to it.
     */
    private final Disposer disposer;

    static {
        // Load failures are swallowed here, so a missing library only shows up as an
        // UnsatisfiedLinkError when a native method is first called.
        try {
            System.loadLibrary("jpgt");
            System.loadLibrary("lept");
            System.loadLibrary("tess");
            System.loadLibrary("scanbotsdk");
        } catch (UnsatisfiedLinkError e) {
        }
        // Fills the clamp tables for every value in -256..511 with index = value + 256: value -10
        // lands at 246 and yields 0, value 300 lands at 556 and yields 255, and value 128 yields
        // 128. Red entries also carry the opaque alpha byte, so OR-ing one entry from each table
        // gives a complete pixel.
        for (int value = -256; value < 512; value++) {
            int clamped = 255;
            if (value < 0) {
                clamped = 0;
            } else if (value <= 255) {
                clamped = value;
            }
            final int index = value + 256;
            COLOR_CLAMP_RED[index] = 0xff000000 | (clamped << 16);
            COLOR_CLAMP_GREEN[index] = clamped << 8;
            COLOR_CLAMP_BLUE[index] = clamped;
        }
    }

    public ContourDetector() {
        pointer = ctor();
        // The Disposer gets a separate object that holds only the pointer, so releasing native
        // memory does not need a reference to this detector.
        disposer = new Disposer(this, new ContourDetectorDisposer(pointer));
        // The check runs after the Disposer is built; a zero pointer ends construction with an
        // exception.
        if (pointer == 0) {
            throw new IllegalStateException("Failed to create native resources.");
        }
    }

    /**
     * The NV21 frame goes straight to native code, with no Java-side conversion.
     */
    public final DetectionResult detect(final byte[] image, final int width, final int height) {
        return detectNV21(pointer, image, width, height);
    }

    /**
     * Unlike the file variant, undecodable bytes do not raise an IOException; this returns null
     * instead.
     */
    public final DetectionResult detect(final byte[] data) {
        final Bitmap bitmap = createBitmapFromEncodedData(data);
        if (bitmap == null) {
            return null;
        }
        // The temporary bitmap is recycled as soon as the native call returns, so the native side
        // must not keep it past that call.
        final DetectionResult result = detect(pointer, bitmap);
        bitmap.recycle();
        return result;
    }

    public final DetectionResult detect(final String path) throws IOException {
        final Bitmap bitmap = createBitmapFromEncodedFile(path);
        final DetectionResult result = detect(pointer, bitmap);
        bitmap.recycle();
        return result;
    }

    /**
     * The caller keeps ownership of the bitmap; it is not recycled here.
     */
    public final DetectionResult detect(final Bitmap bitmap) {
        return detect(pointer, bitmap);
    }

    public final Bitmap processImage(final byte[] image,
                                     final int width,
                                     final int height,
                                     final List<Point> polygon,
                                     int imageFilter) {
        // The NV21 frame goes through the Java converter below before the native crop and filter,
        // and the converted bitmap is freed afterwards.
        final Bitmap bitmap = createBitmapFromNV21(image, width, height);
        final Bitmap result = processImage(pointer, bitmap, polygon, imageFilter);
        bitmap.recycle();
        return result;
    }

    public final Bitmap processImage(final byte[] data, final List<Point> polygon, int imageFilter) {
        final Bitmap bitmap = createBitmapFromEncodedData(data);
        if (bitmap == null) {
            return null;
        }
        final Bitmap result = processImage(pointer, bitmap, polygon, imageFilter);
        bitmap.recycle();
        return result;
    }

    public final Bitmap processImage(final Bitmap bitmap, final List<Point> polygon, int imageFilter) {
        return processImage(pointer, bitmap, polygon, imageFilter);
    }

    /**
     * Same flow as processImage but with float polygon coordinates; an unreadable file throws
     * IOException instead of returning null.
     */
    public Bitmap processImageF(final String path, final List<PointF> polygon, int imageFilter) throws IOException {
        final Bitmap bitmap = createBitmapFromEncodedFile(path);
        final Bitmap result = processImageF(pointer, bitmap, polygon, imageFilter);
        bitmap.recycle();
        return result;
    }

    public final Bitmap processImageF(final byte[] image,
                                      final int width,
                                      final int height,
                                      final List<PointF> polygon,
                                      int imageFilter) {
        final Bitmap bitmap = createBitmapFromNV21(image, width, height);
        final Bitmap result = processImageF(pointer, bitmap, polygon, imageFilter);
        bitmap.recycle();
        return result;
    }

    public final Bitmap processImageF(final byte[] data,
                                      final List<PointF> polygon,
                                      int imageFilter) {
        final Bitmap bitmap = ContourDetector.createBitmapFromEncodedData(data);
        if (bitmap == null) {
            return null;
        }
        final Bitmap result = processImageF(pointer, bitmap, polygon, imageFilter);
        bitmap.recycle();
        return result;
    }

    public final Bitmap processImageF(final Bitmap bitmap,
                                      final List<PointF> polygon,
                                      int imageFilter) {
        return processImageF(pointer, bitmap, polygon, imageFilter);
    }

    /**
     * Unlike the other processing calls, the encoded bytes go to native code undecoded, together
     * with the target length of the longer side.
     */
    public final Bitmap processImageAndScale(final byte[] data,
                                             final List<PointF> polygon,
                                             int imageFilter,
                                             int biggestSide) {
        return processImageAndScale(pointer, data, polygon, imageFilter, biggestSide);
    }

    public final Bitmap processImageAndRelease(final Bitmap bitmap,
                                               final List<PointF> polygon,
                                               int imageFilter) {
        return processImageAndRelease(pointer, bitmap, polygon, imageFilter);
    }

    /**
     * Reads the polygon held by the native instance; getPolygonF returns the same kind of result
     * with float coordinates.
     */
    public final List<Point> getPolygon() {
        return getPolygon(pointer);
    }

    public final List<PointF> getPolygonF() {
        return getPolygonF(pointer);
    }

    public final double getDetectionScore() {
        return getDetectionScore(pointer);
    }

    public final List<Line2D> getVerticalLines() {
        return getVerticalLines(pointer);
    }

    public final List<Line2D> getHorizontalLines() {
        return getHorizontalLines(pointer);
    }

    public final void setAcceptedAngleScore(final double score) {
        setAcceptedAngleScore(pointer, score);
    }

    public final void setAcceptedSizeScore(final double score) {
        setAcceptedSizeScore(pointer, score);
    }

    public final void setRequiredAspectRatios(final List<PageAspectRatio> requiredPageAspectRatios) {
        setRequiredAspectRatios(pointer, requiredPageAspectRatios);
    }

    public final void setRectOfInterest(RectF rect){
        // Converts the RectF edges to an origin plus a size: left 10, top 20, right 110, bottom 70
        // becomes x 10, y 20, width 100, height 50.
        setRectOfInterest(pointer, rect.left, rect.top, rect.width(), rect.height());
    }

    public final void resetPolygonHistory(){
        resetPolygonHistory(pointer);
    }

    @Override
    public void dispose() {
        disposer.dispose();
    }

    /**
     * Decodes to ARGB_8888 without dithering. BitmapFactory returns null for data it cannot
     * decode, and the byte-array detect and processImage overloads pass that on as null.
     */
    public static final Bitmap createBitmapFromEncodedData(final byte[] data) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static final Bitmap createBitmapFromEncodedFile(final String path) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null for a missing or undecodable file, and that null is turned into
        // an IOException here.
        final Bitmap result = BitmapFactory.decodeFile(path, options);
        if (result == null) {
            throw new IOException("Can't open Bitmap");
        }
        return result;
    }

    public static final Bitmap createBitmapFromNV21(final byte[] image, final int width,
                                                    final int height) {
        // Rounds the width up to a multiple of 16 and uses it as the row stride of both planes:
        // width 100 gives stride 112. The interleaved chroma plane starts at height * stride
        // bytes.
        final int alignedWidth = (width + 15) & ~15;

        final int[] out = new int[width * height];
        // Each pass handles two image rows, so halfHeight iterations cover the frame; chroma row r
        // serves luma rows 2r and 2r+1.
        final int halfHeight = height >> 1;
        // Converts 2x2 pixel blocks sharing one V/U pair, using 16.16 fixed point arithmetic.
        for (int row = 0; row < halfHeight; row++) {
            final int y = row << 1;
            final int lumaRow = y * alignedWidth;
            final int chromaRow = (height + row) * alignedWidth;
            final int outRow = y * width;
            for (int x = 0; x < width; x += 2) {
                final int chromaIndex = chromaRow + x;
                // V comes before U in each chroma pair, and each is centred on zero by subtracting
                // 128.
                final int v = (image[chromaIndex] & 0xff) - 128;
                final int u = (image[chromaIndex + 1] & 0xff) - 128;
                final int redOffset = 91880 * v;
                final int greenOffset = u * 22553 + v * 46802;
                final int blueOffset = u * 116130;
                final int topIndex = lumaRow + x;
                // Luma is biased by 256 and shifted into the high half, so adding an offset and
                // shifting back with >> 16 gives a table index directly: luma 200 with zero chroma
                // gives index 456, the entry for value 200. For any chroma byte from 0 to 255 the
                // sums stay inside the 768-entry tables.
                final int topLeft = ((image[topIndex] & 0xff) + 256) << 16;
                final int topRight = ((image[topIndex + 1] & 0xff) + 256) << 16;
                final int bottomIndex = topIndex + alignedWidth;
                final int bottomLeft = ((image[bottomIndex] & 0xff) + 256) << 16;
                final int bottomRight = ((image[bottomIndex + 1] & 0xff) + 256) << 16;
                final int outIndex = outRow + x;
                // Green subtracts its offset while red and blue add theirs, and all four pixels of
                // the 2x2 block reuse the same three offsets.
                out[outIndex] = COLOR_CLAMP_RED[(topLeft + redOffset) >> 16]
                        | COLOR_CLAMP_GREEN[(topLeft - greenOffset) >> 16]
                        | COLOR_CLAMP_BLUE[(topLeft + blueOffset) >> 16];
                out[outIndex + 1] = COLOR_CLAMP_RED[(topRight + redOffset) >> 16]
                        | COLOR_CLAMP_GREEN[(topRight - greenOffset) >> 16]
                        | COLOR_CLAMP_BLUE[(topRight + blueOffset) >> 16];
                final int outBottomIndex = outIndex + width;
                out[outBottomIndex] = COLOR_CLAMP_RED[(bottomLeft + redOffset) >> 16]
                        | COLOR_CLAMP_GREEN[(bottomLeft - greenOffset) >> 16]
                        | COLOR_CLAMP_BLUE[(bottomLeft + blueOffset) >> 16];
                out[outBottomIndex + 1] = COLOR_CLAMP_RED[(bottomRight + redOffset) >> 16]
                        | COLOR_CLAMP_GREEN[(bottomRight - greenOffset) >> 16]
                        | COLOR_CLAMP_BLUE[(bottomRight + blueOffset) >> 16];
            }
        }

        // Builds the result bitmap from the packed opaque ARGB pixels.
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Holds only the native pointer and calls dtor on dispose, which keeps the detector itself out
     * of the release path.
     */
    private static final class ContourDetectorDisposer implements Disposable {
        private final long ptr;

        public ContourDetectorDisposer(final long ptr) {
            this.ptr = ptr;
        }

        @Override
        public void dispose() {
            dtor(this.ptr);
        }
    }

    private static native long ctor();

    /*package*/ static native void dtor(final long ptr);

    private static native void registerNatives();

    private static native DetectionResult detectNV21(long ptr, final byte[] data, final int width, final int height);

    private static native DetectionResult detect(long ptr, final Bitmap bitmap);

    private static native List<Point> getPolygon(long ptr);

    private static native List<PointF> getPolygonF(long ptr);

    private static native Bitmap processImage(long ptr, final Bitmap bitmap, final List<Point> polygon, final int imageFilter);

    private static native Bitmap processImageF(long ptr, final Bitmap bitmap, final List<PointF> polygon, final int imageFilter);

    private static native Bitmap processImageAndScale(long ptr, final byte[] data, final List<PointF> polygon, final int imageFilter, final int biggestSide);

    private static native Bitmap processImageAndRelease(long ptr, final Bitmap bitmap, final List<PointF> polygon, final int imageFilter);

    private static native double getDetectionScore(long ptr);

    private static native List<Line2D> getVerticalLines(long ptr);

    private static native List<Line2D> getHorizontalLines(long ptr);

    private static native void setAcceptedAngleScore(long ptr, double score);

    private static native void setAcceptedSizeScore(long ptr, double score);

    private static native void setRequiredAspectRatios(long ptr, final List<PageAspectRatio> requiredPageAspectRatios);

    private static native void setRectOfInterest(long ptr, double x, double y, double width, double height);

    private static native void resetPolygonHistory(long ptr);
}
