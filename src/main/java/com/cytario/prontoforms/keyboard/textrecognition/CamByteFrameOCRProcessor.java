/*
 * Runs a one-shot pipeline that turns an image stream into recognized text for the keyboard. Each
 * heavy step is handed to the shared executor, and the thread running run() blocks on it with
 * Tasks.await. The image is decoded and scaled twice, then scanned by both the barcode detector
 * and the on-device text recognizer, whose blocks are merged into one FirebaseVisionText. If
 * anything is found, the image is rotated level by the mean block angle, rescanned, cropped to the
 * text, rescanned, and downscaled with its element boxes mapped to the new size. Processing is
 * reported at the start and Ready in finally, and bitmaps are recycled once a later step has
 * produced a replacement.
 */
package com.cytario.prontoforms.keyboard.textrecognition;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.cytario.prontoforms.camera.tasks.BitmapResizeTask;
import com.cytario.prontoforms.camera.tasks.BitmapRotationTask;
import com.cytario.prontoforms.camera.tasks.CropBitmapTask;
import com.cytario.prontoforms.camera.tasks.DecodePathToBitmapTask;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.keyboard.R;
import com.cytario.prontoforms.keyboard.textrecognition.tasks.ConvertFireBaseVisionTextArrayListTask;
import com.cytario.prontoforms.keyboard.textrecognition.tasks.FireBaseVisionImageConversionTask;
import com.cytario.prontoforms.keyboard.textrecognition.tasks.TransformFireBaseTextTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function0;

import org.slf4j.event.Level;

/**
 * Performs OCR on single frames
 */
public class CamByteFrameOCRProcessor implements Runnable {

    /**
     * Runs the decode, resize, rotate, crop and conversion tasks while run() blocks on each one.
     * If run() itself occupies this executor's only thread, those awaits cannot complete, so it
     * needs a thread to spare.
     */
    private final ExecutorService ocrProcessExecutor;
    private final CamByteFrameOCRProcessorCallBack camByteFrameOCRProcessorCallBack;
    /**
     * Passed to DecodePathToBitmapTask to produce the source bitmap.
     */
    private Function0<InputStream> mImageInputStreamFunction;
    /**
     * Limit in pixels for the longer side of the displayable copy; images already within it stay
     * unscaled.
     */
    private final int portraitDisplayHeight;
    /**
     * Limit for the copy that is scanned and handed to the callback. It is applied after the
     * display limit, so in effect the smaller of the two wins.
     */
    private final int portraitKeyboardHeight;
    private final int backgroundColor;
    /**
     * Obtained anew at the start of each run() and closed in its finally block, so one instance
     * must not run twice at the same time.
     */
    private FirebaseVisionTextRecognizer textDetector;
    private FirebaseVisionBarcodeDetector barcodeDetector;    

    public CamByteFrameOCRProcessor(CamByteFrameOCRProcessorCallBack camByteFrameOCRProcessorCallBack, ExecutorService ocrProcessExecutor, Function0<InputStream> mImageInputStreamFunction, int backgroundColor, int portraitDisplayHeight, int portraitKeyboardHeight) {
        this.mImageInputStreamFunction = mImageInputStreamFunction;
        this.ocrProcessExecutor = ocrProcessExecutor;
        this.backgroundColor = backgroundColor;
        this.camByteFrameOCRProcessorCallBack = camByteFrameOCRProcessorCallBack;
        this.portraitDisplayHeight = portraitDisplayHeight;
        this.portraitKeyboardHeight = portraitKeyboardHeight;
    }

    @Override
    public void run() {
        try {
            camByteFrameOCRProcessorCallBack.onImageOverlayResultChange(CamByteFrameOCRProcessorCallBack.TextImageOverlayResult.Processing);
            textDetector = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
            barcodeDetector = FirebaseVision.getInstance().getVisionBarcodeDetector();

            // A failure inside the decode task surfaces as an ExecutionException, which the
            // generic catch below inspects through its cause.
            final Bitmap input = Tasks.await(Tasks.call(ocrProcessExecutor, new DecodePathToBitmapTask(mImageInputStreamFunction)));

            LogUtils.log(CamByteFrameOCRProcessor.class, Level.DEBUG, "In W=" + " " + input.getWidth() + " H=" + " " + input.getHeight());
            final BitmapScaleData displayableBitmapData = scaleBitmap(input, this.portraitDisplayHeight);
            // When scaleBitmap made a new bitmap, the input is no longer needed. When it did not,
            // displayableBitmapData.bitmap is input itself and must stay alive.
            if (displayableBitmapData.recycleNeeded) {
                input.recycle();
            }

            // If no resize happens here, this holds the same Bitmap object as
            // displayableBitmapData, which matters for the recycling that follows.
            final BitmapScaleData keyboardTransformationBitmapData = scaleBitmap(displayableBitmapData.bitmap, this.portraitKeyboardHeight);

            //Scan the initial image to get the rotation angle of the text
            FirebaseVisionText results = performScan(keyboardTransformationBitmapData.bitmap);

            // No text or barcode was found, so null elements are sent, which the callback treats
            // as clearing the display, along with the image at keyboard size.
            if (results.getTextBlocks().size() == 0) {
                BitmapScaleData out = scaleBitmap(displayableBitmapData.bitmap, portraitKeyboardHeight);

                // The displayable copy is freed only when out is a distinct bitmap; otherwise it
                // is the very bitmap passed to onComplete.
                if (out.recycleNeeded) {
                    displayableBitmapData.recycleBitmap();
                }

                camByteFrameOCRProcessorCallBack.onComplete(null, out.bitmap, -1);
                LogUtils.log(CamByteFrameOCRProcessor.class, Level.DEBUG, "Out 0FT W=" + " " + out.bitmap.getWidth() + " H=" + " " + out.bitmap.getHeight());
            } else {
                //Rotate the original image to be flat
                final Bitmap rotated = Tasks.await(Tasks.call(ocrProcessExecutor, new BitmapRotationTask(new FirebaseVisionResultCalc(results).getRadians(), keyboardTransformationBitmapData.bitmap, this.backgroundColor)));
                keyboardTransformationBitmapData.recycleBitmap();

                //Scan again to get the crop boundary with the more accurate orientation info.
                results = performScan(rotated);

                //Crop the rotated image to the text bounding box
                final Bitmap cropped = Tasks.await(Tasks.call(ocrProcessExecutor, new CropBitmapTask(new FirebaseVisionResultCalc(results).getGraphicsBoundingBox(rotated.getWidth(), rotated.getHeight()), rotated)));

                // A null crop leaves the rotated image and its scan to be passed on uncropped.
                if (null == cropped) {
                    downscaleBitmapAndBoundingBoxes(rotated, results);
                } else {
                    // After cropping, the rotated bitmap is freed and the crop is rescanned, so
                    // the box coordinates are relative to the cropped image.
                    rotated.recycle();
                    results = performScan(cropped);
                    downscaleBitmapAndBoundingBoxes(cropped, results);
                }

            }
        } catch (final InterruptedException e) {
            // An interruption ends the run without calling onComplete, but the finally block still
            // closes the detectors and reports Ready.
            LogUtils.log(CamByteFrameOCRProcessor.class, Level.WARN, "OCR thread interrupted", e);
        } catch (final Exception e) {
            final int messageId;
            int defaultMessageId = R.string.ocr_exception;
            // ML errors arrive wrapped, as in the ExecutionException from Tasks.await, so the
            // cause is checked instead of the exception itself.
            final FirebaseMLException firebaseMLException = e.getCause() instanceof FirebaseMLException ? (FirebaseMLException) e.getCause() : null;
            //code 14: the on-device models are not available yet
            if (firebaseMLException == null || firebaseMLException.getCode() != 14) {
                messageId = defaultMessageId;
            } else {
                messageId = R.string.ocr_waiting_for_models_to_download;
            }
            //notify ui with no image and exception message
            camByteFrameOCRProcessorCallBack.onComplete(null, null, messageId);
            LogUtils.log(CamByteFrameOCRProcessor.class, Level.WARN, "Error occurred while processing OCR bitmap", e);
        } finally {
            try {
                // Both detectors are closed after every run, whether it succeeded or not, because
                // run() fetches new ones each time.
                textDetector.close();
                barcodeDetector.close();
            } catch (final IOException e) {
                LogUtils.log(CamByteFrameOCRProcessor.class, Level.WARN, "Error occurred while closing text detector", e);
            }
            camByteFrameOCRProcessorCallBack.onImageOverlayResultChange(CamByteFrameOCRProcessorCallBack.TextImageOverlayResult.Ready);
        }
    }


    /**
     * Converts the bitmap to a FirebaseVisionImage on the executor, then blocks until the
     * on-device recognizer returns.
     */
    private FirebaseVisionText performOCR(final Bitmap image) throws ExecutionException, InterruptedException {
        final FirebaseVisionImage firebaseVisionImage = Tasks.await(Tasks.call(ocrProcessExecutor, new FireBaseVisionImageConversionTask(image)));
        return Tasks.await(textDetector.processImage(firebaseVisionImage));
    }


    /**
     * Barcodes are scanned first, so their blocks come first in the combined result, and
     * getRadians and getGraphicsBoundingBox treat them exactly like text blocks.
     */
    private FirebaseVisionText performScan(final Bitmap image) throws ExecutionException, InterruptedException {
        FirebaseVisionText barcodeResult = performBarcodeScan(image);
        FirebaseVisionText ocrResult = performOCR(image);

        FirebaseVisionText combined = combine(barcodeResult, ocrResult);

        return combined;
    }

    /**
     * Each barcode that has both a display value and a box becomes one text block, and the text is
     * the display values, each followed by a newline. A null barcode list yields an empty text
     * with no blocks.
     */
    private FirebaseVisionText performBarcodeScan(final Bitmap image) throws ExecutionException, InterruptedException {
        final FirebaseVisionImage firebaseVisionImage = Tasks.await(Tasks.call(ocrProcessExecutor, new FireBaseVisionImageConversionTask(image)));
        List<FirebaseVisionBarcode> barcodes = Tasks.await(barcodeDetector.detectInImage(firebaseVisionImage));

        StringBuilder sb = new StringBuilder();
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();

        if (barcodes != null) {
            for (FirebaseVisionBarcode code : barcodes) {
                FirebaseVisionText.TextBlock block = toTextBlock(code);
                if (block != null) {
                    blocks.add(block);
                    sb.append(code.getDisplayValue());
                    sb.append("\n");
                }
            }
        }

        return new FirebaseVisionText(sb.toString(), blocks);
    }

    /**
     * Keeps the blocks in order, a then b, and joins the two texts with one newline; for example,
     * "123\n" and "Hello" give "123\n\nHello".
     */
    private FirebaseVisionText combine(FirebaseVisionText a, FirebaseVisionText b) {
        final List<FirebaseVisionText.TextBlock> all = new ArrayList<>();
        all.addAll(a.getTextBlocks());
        all.addAll(b.getTextBlocks());

        final String allText = a.getText() + "\n" + b.getText();
        return new FirebaseVisionText(allText, all);
    }

    /**
     * Builds an element, a line and a block that all carry the barcode's display value and box,
     * with empty languages and null confidence; null is returned when either the value or the box
     * is missing.
     */
    private FirebaseVisionText.TextBlock toTextBlock(FirebaseVisionBarcode barcode) {
        if (barcode.getDisplayValue() == null || barcode.getBoundingBox() == null) {
            return null;
        }

        FirebaseVisionText.Element e = new FirebaseVisionText.Element(barcode.getDisplayValue(), barcode.getBoundingBox(), Collections.emptyList(), null);
        FirebaseVisionText.Line line = new FirebaseVisionText.Line(barcode.getDisplayValue(), barcode.getBoundingBox(), Collections.emptyList(), Collections.singletonList(e), null);
        FirebaseVisionText.TextBlock block = new FirebaseVisionText.TextBlock(barcode.getDisplayValue(), barcode.getBoundingBox(), Collections.emptyList(), Collections.singletonList(line), null);

        return block;
    }

    /**
     * If scaling to keyboard height makes a new bitmap, the element boxes are transformed from the
     * source size to the scaled size and the source is recycled. Otherwise the elements are only
     * flattened into a list and the source bitmap itself is sent.
     */
    private void downscaleBitmapAndBoundingBoxes(final Bitmap bitmap, final FirebaseVisionText results) throws ExecutionException, InterruptedException {
        final BitmapScaleData bitmapScaleData = scaleBitmap(bitmap, this.portraitKeyboardHeight);
        if (bitmapScaleData.recycleNeeded) {
            final ArrayList<FirebaseVisionText.Element> convertedBlocks = Tasks.await(Tasks.call(ocrProcessExecutor, new TransformFireBaseTextTask(results, bitmap.getWidth(), bitmap.getHeight(), bitmapScaleData.getBitmapWidth(), bitmapScaleData.getBitmapHeight())));
            bitmap.recycle();
            camByteFrameOCRProcessorCallBack.onComplete(convertedBlocks, bitmapScaleData.bitmap, -1);
            LogUtils.log(CamByteFrameOCRProcessor.class, Level.DEBUG, "Scale Down Success Out W=" + " " + bitmapScaleData.bitmap.getWidth() + " H=" + " " + bitmapScaleData.bitmap.getHeight());
        } else {
            final ArrayList<FirebaseVisionText.Element> convertedBlocks = Tasks.await(Tasks.call(ocrProcessExecutor, new ConvertFireBaseVisionTextArrayListTask(results)));
            camByteFrameOCRProcessorCallBack.onComplete(convertedBlocks, bitmap, -1);
            // In this branch bitmapScaleData.bitmap is the same object as bitmap, so the logged
            // size is the unscaled one.
            LogUtils.log(CamByteFrameOCRProcessor.class, Level.DEBUG, "Scale Down Fail Out W=" + " " + bitmapScaleData.bitmap.getWidth() + " H=" + " " + bitmapScaleData.bitmap.getHeight());
        }
    }

    /**
     * Returns a resized copy flagged recycleNeeded, or the same bitmap unflagged when
     * aspectRescaledDimensions reports that it already fits.
     */
    private BitmapScaleData scaleBitmap(final Bitmap bitmap, int maxDimension) throws ExecutionException, InterruptedException {
        final int[] dimensions = aspectRescaledDimensions(bitmap, maxDimension);
        final Bitmap bitmapResized;
        final boolean recycleNeeded;
        if (dimensions != null) {
            bitmapResized = Tasks.await(Tasks.call(ocrProcessExecutor, new BitmapResizeTask(bitmap, dimensions[0], dimensions[1])));
            recycleNeeded = true;
        } else {
            bitmapResized = bitmap;
            recycleNeeded = false;
        }

        return new BitmapScaleData(bitmapResized, recycleNeeded);
    }

    /**
     * Pairs a bitmap with whether scaleBitmap created it as a new copy, which tells callers
     * whether the source bitmap can be freed.
     */
    private static final class BitmapScaleData {
        private final Bitmap bitmap;
        private final boolean recycleNeeded;

        BitmapScaleData(Bitmap bitmap, boolean recycleNeeded) {
            this.bitmap = bitmap;
            this.recycleNeeded = recycleNeeded;
        }

        int getBitmapWidth() {
            return bitmap.getWidth();
        }

        int getBitmapHeight() {
            return bitmap.getHeight();
        }

        void recycleBitmap() {
            bitmap.recycle();
        }
    }

    /**
     * Returns the width and height that keep the bitmap's aspect ratio with the longer side set to
     * the preferred dimension, or null if the bitmap is smaller than that dimension.
     */
    private int[] aspectRescaledDimensions(final Bitmap bitmap, final int preferredDimension) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final float aspect = (float) width / height;

        // A square image, with aspect exactly 1.0, takes the else branch and is measured by its
        // height.
        if (aspect > 1.0F) {
            // A limit equal to the long side still returns dimensions, so a same-size resize is
            // requested; only a larger limit returns null, as for 800x600 with 1000.
            if (preferredDimension > width) {
                return null;
            }
            // For example, 3000x2000 with a limit of 900 gives an aspect of 1.5 and a result of
            // 900x600.
            return new int[]{preferredDimension, (int) (preferredDimension / aspect)};
        } else {
            if (preferredDimension > height) {
                return null;
            }
            // For example, 2000x3000 with a limit of 900 gives an aspect of about 0.667 and a
            // result of 600x900, since the cast truncates.
            return new int[]{(int) (preferredDimension * aspect), preferredDimension};
        }
    }
}
