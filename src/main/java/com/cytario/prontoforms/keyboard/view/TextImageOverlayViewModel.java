/*
 * Holds the state behind a camera text-recognition overlay. It sizes the keyboard from the
 * display, runs OCR on camera frames in the background, and publishes the recognized elements, the
 * frame bitmap and an error resource id as LiveData. Each processCameraFrame call cancels the
 * previous frame task and submits a CamByteFrameOCRProcessor to a single-thread executor, handing
 * it this object as callback and a second single-thread executor. Results come back through
 * onComplete, which posts to the main looper, recycles the previous bitmap and replaces the
 * LiveData value. The overlay result is a static field, so every instance shares it, and
 * recycleBitmap clears it.
 */
package com.cytario.prontoforms.keyboard.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.cytario.prontoforms.keyboard.textrecognition.CamByteFrameOCRProcessor;
import com.cytario.prontoforms.keyboard.textrecognition.CamByteFrameOCRProcessorCallBack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;

public class TextImageOverlayViewModel extends ViewModel implements CamByteFrameOCRProcessorCallBack {

    private final MutableLiveData<TextImageOverlayData> textImageOverlayData;
    /**
     * Static and shared by all instances and by TextImageOverlayData: onImageOverlayResultChange
     * sets it, shouldShowProntoKeyboard reads it, and recycleBitmap resets it to Empty.
     */
    private static TextImageOverlayResult textImageOverlayResult = TextImageOverlayResult.Empty;

    /**
     * Future of the most recently submitted frame task; null until the first frame. It is kept
     * after the task finishes, and cancelling a finished Future has no effect.
     */
    private Future cameraFrameProcessor;
    final private ExecutorService executorService;
    final private ExecutorService ocrProcessExecutor;
    private int keyboardHeight;
    private int portraitDisplayHeight;
    private int portraitKeyboardHeight;

    public TextImageOverlayViewModel() {
        super();
        // One thread per executor, so frame tasks run one at a time in submission order.
        executorService = Executors.newFixedThreadPool(1);
        ocrProcessExecutor = Executors.newFixedThreadPool(1);
        textImageOverlayData = new MutableLiveData<>();
        // Seeds a value with NO_ERROR and no bitmap, so observers and onComplete see a value
        // before any frame is processed.
        textImageOverlayData.setValue(new TextImageOverlayData());
    }

    /**
     * True from the first non-Empty result reported by any instance until recycleBitmap resets the
     * shared result.
     */
    boolean shouldShowProntoKeyboard() {
        return (textImageOverlayResult != TextImageOverlayResult.Empty);
    }

    /**
     * The portrait values use the longer side whatever the orientation, while keyboardHeight uses
     * the current height. For 1080x1920 all three give 1920, 960 and 960; for 1920x1080
     * keyboardHeight drops to 540. If this is not called before processCameraFrame, the processor
     * gets zero heights.
     */
    void setKeyboardSize(final Point displaySize) {
        final int largest = (displaySize.y > displaySize.x) ? displaySize.y : displaySize.x;
        portraitDisplayHeight = largest;
        portraitKeyboardHeight = (int) (largest * 0.5f);
        keyboardHeight = (int) (displaySize.y * 0.5f);
    }

    int getKeyboardHeight() {
        return keyboardHeight;
    }

    LiveData<TextImageOverlayData> getTextImageOverlayDataLiveData() {
        return textImageOverlayData;
    }

    void processCameraFrame(final Function0<InputStream> inputStreamFunction,
                            final int rotation) {
        // Cancelling first keeps at most the latest frame's task pending. cancel(true) also
        // interrupts a task that is already running.
        cancelOCRProcessing();
        cameraFrameProcessor = executorService.submit(new CamByteFrameOCRProcessor(this,
                ocrProcessExecutor,
                inputStreamFunction,
                rotation,
                portraitDisplayHeight,
                portraitKeyboardHeight));
    }

    void cancelOCRProcessing() {
        // cancel any previous frame processing.
        if (cameraFrameProcessor != null)
            cameraFrameProcessor.cancel(true);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelOCRProcessing();
        // shutdownNow interrupts running tasks and drops queued ones; the executors cannot be
        // reused after this.
        executorService.shutdownNow();
        ocrProcessExecutor.shutdownNow();
    }

    @Override
    public void onImageOverlayResultChange(final TextImageOverlayResult result) {
        // Writes the static field, so the change is visible to every instance, not just this one.
        textImageOverlayResult = result;
    }

    @Override
    public void onComplete(final ArrayList<FirebaseVisionText.Element> result,
                           final Bitmap bitmap,
                           final int errorMessage) {
        // Callers may invoke this off the main thread. LiveData.setValue must run on the main
        // thread, so the swap is posted there.
        new Handler(Looper.getMainLooper()).post(() -> {
            final TextImageOverlayViewModel.TextImageOverlayData data = textImageOverlayData.getValue();
            if (data != null) {
                // The new bitmap is only stored by the constructor below, so getBitmap here still
                // returns the previously published one, which is freed before it is replaced.
                final Bitmap oldBitmap = data.getBitmap();
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
            }
            textImageOverlayData.setValue(new TextImageOverlayData(result, bitmap, errorMessage));
        });
    }

    /**
     * The element list and bitmap are static fields, so constructing any instance overwrites the
     * values every instance returns. Only errorMessageResourceId belongs to each instance.
     */
    public static class TextImageOverlayData {

        private static ArrayList<FirebaseVisionText.Element> firebaseVisionText;
        private static Bitmap bitmap;
        /**
         * Marks that no error message resource applies; errorMessageResourceId starts at this
         * value.
         */
        public static final short NO_ERROR = -1;

        private int errorMessageResourceId = NO_ERROR;

        /**
         * Leaves the shared list and bitmap untouched and the error at NO_ERROR.
         */
        TextImageOverlayData() {
        }

        TextImageOverlayData(final ArrayList<FirebaseVisionText.Element> result,
                             final Bitmap bitmap, final int errorMessageResourceId) {
            firebaseVisionText = result;
            TextImageOverlayData.bitmap = bitmap;
            this.errorMessageResourceId = errorMessageResourceId;
        }

        ArrayList<FirebaseVisionText.Element> getFireBaseVisionText() {
            return firebaseVisionText;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Frees the bitmap's pixels and drops the shared reference. It also resets the shared
         * overlay result to Empty, so shouldShowProntoKeyboard returns false afterwards.
         */
        void recycleBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            textImageOverlayResult = TextImageOverlayResult.Empty;
        }

        int getErrorMessageResourceId() {
            return errorMessageResourceId;
        }
    }
}
