package net.syvodor.snap.camera.barcode;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import net.syvodor.snap.util.YUVUtil;

/**
 * The SDK's older barcode detector over ZXing (missing SDK class): turns the frame upright by its
 * orientation and decodes all formats, within the region of interest when one is given (in upright
 * frame pixels).
 */
public class ZXingBarcodeDetector implements GalleroBarcodeDetector {

    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingBarcodeDetector(Context context) {
    }

    @Override
    public Result decodeWithState(byte[] data, int width, int height, int frameOrientation) {
        boolean turned = frameOrientation % 180 != 0;
        return decodeWithState(data, width, height, frameOrientation,
                new Rect(0, 0, turned ? height : width, turned ? width : height));
    }

    @Override
    public synchronized Result decodeWithState(byte[] data, int width, int height,
            int frameOrientation, Rect roi) {
        byte[] upright = YUVUtil.rotateYUV21Image(frameOrientation, data, width, height);
        boolean turned = frameOrientation % 180 != 0;
        int uprightWidth = turned ? height : width;
        int uprightHeight = turned ? width : height;
        Rect area = new Rect(roi);
        if (!area.intersect(0, 0, uprightWidth, uprightHeight)) {
            return null;
        }
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight, area.left,
                            area.top, area.width(), area.height(), false))));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }
}
