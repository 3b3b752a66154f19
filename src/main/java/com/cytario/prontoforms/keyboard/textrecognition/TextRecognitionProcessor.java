/*
 * Runs live recognition on camera preview frames. start() creates a handler thread and both
 * detectors, process() queues a frame onto that thread, and stop() closes the detectors and joins
 * the thread. A shared AtomicBoolean drops frames while one is being handled, and since the
 * handler thread is single, frames are processed one at a time. Each frame is wrapped with
 * rotation and format metadata and mirrored for the front camera. It then goes through text
 * recognition and barcode detection, and the results are drawn onto the GraphicOverlay with boxes
 * mapped to the overlay's size.
 */
package com.cytario.prontoforms.keyboard.textrecognition;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.obvonex.android.cameraviewex.Image;
import com.cytario.barcode.BarcodeUtils;
import com.cytario.barcode.ImageUtils;
import com.cytario.prontoforms.camera.GraphicOverlay;
import com.cytario.prontoforms.camera.TextGraphic;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.keyboard.OCRTextGraphic;
import com.cytario.prontoforms.keyboard.textrecognition.tasks.TransformFireBaseTextTask;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.event.Level;

public class TextRecognitionProcessor {

    /**
     * Checked before posting so that frames are skipped cheaply, and checked again on the handler
     * thread, because several frames can be queued before the first one sets it.
     */
    private final AtomicBoolean mShouldThrottle = new AtomicBoolean(false);
    /**
     * Single thread used only for the box-transform task, which the handler thread blocks on.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(1);

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    private FirebaseVisionTextRecognizer mTextDetector;
    private FirebaseVisionBarcodeDetector mBarcodeDetector;

    /**
     * Releases the detectors and the thread that start() created, so it must follow start().
     */
    public void stop() {
        try {
            mTextDetector.close();
            mBarcodeDetector.close();
            stopBackgroundThread();
        } catch (IOException e) {
            LogUtils.log(TextRecognitionProcessor.class, Level.WARN, "Error occurred while closing text detector", e);
        }
    }

    public void start() {
        startBackgroundThread();
        mTextDetector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
        mBarcodeDetector = FirebaseVision.getInstance().getVisionBarcodeDetector();
    }

    /**
     * Requires start() first, since mBackgroundHandler stays null until then.
     */
    public void process(Image image, GraphicOverlay graphicOverlay, int facing) {
        if (!mShouldThrottle.get()) {
            mBackgroundHandler.post(() -> process(graphicOverlay, image, facing));
        }
    }

    private void process(GraphicOverlay graphicOverlay, Image image, int facing) {
        if (mShouldThrottle.get()) {
            return;
        }

        mShouldThrottle.set(true);

        int rotation = BarcodeUtils.getRotationCompensation(graphicOverlay.getContext(), facing);

        // Maps the frame format onto NV21 or YV12 only: NV16 and NV21 become NV21, and the other
        // YUV layouts and YV12 become YV12. Any other format leaves the value at 0.
        int firebaseImageFormat = 0;
        switch (image.getFormat()) {
            case ImageFormat.NV16:
            case ImageFormat.NV21:
                firebaseImageFormat = ImageFormat.NV21;
                break;
            case ImageFormat.YUV_420_888:
            case ImageFormat.YV12:
            case ImageFormat.YUV_422_888:
            case ImageFormat.YUV_444_888:
                firebaseImageFormat = ImageFormat.YV12;
                break;
        }

        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                .setRotation(rotation)
                .setWidth(image.getWidth())
                .setHeight(image.getHeight())
                .setFormat(firebaseImageFormat)
                .build();

        FirebaseVisionImage fbImage = FirebaseVisionImage.fromByteArray(image.getData(), metadata);
        // Front-camera frames are turned into a bitmap and mirrored, and the rest of the method
        // works on that flipped image.
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            fbImage = FirebaseVisionImage.fromBitmap(ImageUtils.flipBitmap(fbImage.getBitmap()));
        }

        try {
            FirebaseVisionText texts = Tasks.await(mTextDetector.processImage(fbImage));

            Bitmap bitmap = fbImage.getBitmap();
            // Box coordinates are mapped from the bitmap's size to the overlay's size before they
            // are drawn.
            List<FirebaseVisionText.Element> blocks = Tasks.await(Tasks.call(mExecutor, new TransformFireBaseTextTask(texts, bitmap.getWidth(), bitmap.getHeight(), graphicOverlay.getWidth(), graphicOverlay.getHeight())));

            // The overlay is cleared only after recognition and mapping succeed, so a failed frame
            // leaves the previous graphics in place.
            graphicOverlay.clear();

            for (FirebaseVisionText.Element element : blocks) {
                FirebaseVisionText.Element elementCopy = new FirebaseVisionText.Element(element.getText(), element.getBoundingBox(), element.getRecognizedLanguages(), element.getConfidence());
                OCRTextGraphic ocrTextGraphic = new OCRTextGraphic(elementCopy);
                graphicOverlay.add(ocrTextGraphic);
            }

            // Barcodes are detected on the same image after the text graphics are added. Those
            // without a value or box are skipped, and the rest are mapped into overlay coordinates
            // by BarcodeUtils.mapRect.
            List<FirebaseVisionBarcode> barcodes = Tasks.await(mBarcodeDetector.detectInImage(fbImage));
            if (barcodes != null) {
                for (FirebaseVisionBarcode firebaseVisionBarcode : barcodes) {
                    if (firebaseVisionBarcode.getDisplayValue() == null || firebaseVisionBarcode.getBoundingBox() == null) {
                        continue;
                    }

                    graphicOverlay.add(new BarcodeTextGraphic(firebaseVisionBarcode.getDisplayValue(), BarcodeUtils.mapRect(fbImage.getBitmap(), graphicOverlay, firebaseVisionBarcode.getBoundingBox())));
                }
            }
        } catch (Exception e) {
            LogUtils.log(TextRecognitionProcessor.class, Level.WARN, "Error occurred while processing text recognition", e);
        } finally {

            // Cleared in finally so that an error on one frame does not block later frames.
            mShouldThrottle.set(false);
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("TextRecognitionProcessorThread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already due finish, and join then waits for the thread to end. The
     * fields are reset only if the join is not interrupted.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();

            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                /* Do nothing */
            }
        }
    }

    /**
     * Overlay graphic that exposes a barcode's display value and its already mapped rectangle
     * through the TextGraphic accessors.
     */
    private static class BarcodeTextGraphic extends TextGraphic {
        private String mDisplayValue;
        private Rect mRect;

        BarcodeTextGraphic(String displayValue, Rect rect) {
            mDisplayValue = displayValue;
            mRect = rect;
        }

        @Override
        public String getText() {
            return mDisplayValue;
        }

        @Override
        public Rect getBoundingBox() {
            return mRect;
        }
    }
}
