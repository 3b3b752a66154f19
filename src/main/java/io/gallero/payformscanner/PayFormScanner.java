package io.gallero.payformscanner;

import android.util.Log;

import io.gallero.payformscanner.model.DetectedForm;
import io.gallero.payformscanner.model.PayFormRecognitionResult;
import io.gallero.payformscanner.model.RecognizedField;

import java.util.List;

/**
 * Thin Java front for the native scanbotsdk library; every public method hands the image to a
 * static native function and wraps what comes back.
 */
public class PayFormScanner {
	static {
		// Libraries load in this order, lept, then tess, then scanbotsdk, so that each one's
		// dependencies are already in the process when the next loads.
		System.loadLibrary("lept");
		System.loadLibrary("tess");
		System.loadLibrary("scanbotsdk");
	}

	/**
	 * Pairs a detection with the frame it came from so the caller can run recognition on that same
	 * frame later.
	 */
	public static class DetectionResult {
		public final DetectedForm form;
		/**
		 * The caller's buffer is kept by reference, not copied, so changing the array afterwards
		 * also changes this result.
		 */
		public final byte[] lastFrame;
		public final int frameWidth;
		public final int frameHeight;

		public DetectionResult(DetectedForm form, byte[] lastFrame, int frameWidth, int frameHeight) {
			this.form = form;
			this.lastFrame = lastFrame;
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
		}
	}

    /**
     * Passes both paths to the static native ctor; since that state is static, it is shared by
     * every instance.
     */
    public PayFormScanner(String tessDataPath, String banksFilePath) {
		ctor(tessDataPath, banksFilePath);
	}

	/**
	 * Run PayForm recognition on provided image (image is encoded using NV21 format).
	 *
	 * @param data		image raw bytes
	 * @param width		image width
	 * @param height	image height
	 */
	public PayFormRecognitionResult recognizeForm(final byte[] data, final int width, final int height, final int orientation) {
		// The finally block logs elapsed time even when the native call throws; the milliseconds
		// are divided by 1000f, so 1500 ms is logged as 1.5.
		long time = System.currentTimeMillis();
		try {
			final List<RecognizedField> fields = recognize(data, width, height, orientation);
			return new PayFormRecognitionResult(fields);
		} finally {
			Log.d(PayFormScanner.class.getSimpleName(), "Total recognition (sec): " + (System.currentTimeMillis() - time) / 1000f);
		}
	}

	/**
	 * Run PayForm recognition on provided image (image is encoded using BGR format).
	 *
	 * @param data		image raw bytes
	 * @param width		image width
	 * @param height	image height
	 */
	public PayFormRecognitionResult recognizeFormBGR(final byte[] data, final int width, final int height, final int orientation) {
		long time = System.currentTimeMillis();
		try {
			final List<RecognizedField> fields = recognizeBGR(data, width, height, orientation);
			return new PayFormRecognitionResult(fields);
		} finally {
			Log.d(PayFormScanner.class.getSimpleName(), "Total recognition (sec): " + (System.currentTimeMillis() - time) / 1000f);
		}
	}

	/**
	 * Run PayForm recognition on provided image (image is provided as JPEG).
	 *
	 * @param data		image raw bytes
	 * @param width		image width
	 * @param height	image height
	 */
	public PayFormRecognitionResult recognizeFormJPEG(final byte[] data, final int width, final int height, final int orientation) {
		long time = System.currentTimeMillis();
		try {
			final List<RecognizedField> fields = recognizeJPEG(data, width, height, orientation);
			return new PayFormRecognitionResult(fields);
		} finally {
			Log.d(PayFormScanner.class.getSimpleName(), "Total recognition (sec): " + (System.currentTimeMillis() - time) / 1000f);
		}
	}

	/**
	 * Run PayForm detection on provided image (image is encoded using NV21 format).
	 * Used when verifying that PayForm is suitable for further recognition.
	 *
	 * @param data			image raw bytes
	 * @param previewWidth	image width
	 * @param previewHeight	image height
	 */
	public DetectionResult preVerifyForm(final byte[] data, final int previewWidth, final int previewHeight, final int orientation) {
		// Detection only; the returned result holds the same data array and preview size that were
		// passed in.
		final DetectedForm form = detect(data, previewWidth, previewHeight, orientation);
		return new DetectionResult(form, data, previewWidth, previewHeight);
	}

	/**
	 * Run PayForm detection on provided image (image is encoded using BGR format).
	 * Used when verifying that PayForm is suitable for further recognition.
	 *
	 * @param data			image raw bytes
	 * @param previewWidth	image width
	 * @param previewHeight	image height
	 */
	public DetectionResult preVerifyFormBGR(final byte[] data, final int previewWidth, final int previewHeight, final int orientation) {
		final DetectedForm form = detectBGR(data, previewWidth, previewHeight, orientation);
		return new DetectionResult(form, data, previewWidth, previewHeight);
	}


	/**
	 * Every native entry point is static, so scanner instances keep no per-instance native state.
	 */
	private static native void ctor(String tessDataPath, String banksFilePath);

	private static native List<RecognizedField> recognize(byte[] data, int width, int height, int orientation);

	private static native List<RecognizedField> recognizeBGR(byte[] data, int width, int height, int orientation);

	private static native List<RecognizedField> recognizeJPEG(byte[] data, int width, int height, int orientation);

	private static native DetectedForm detect(byte[] data, int previewWidth, int previewHeight, int orientation);

	private static native DetectedForm detectBGR(byte[] data, int previewWidth, int previewHeight, int orientation);
}
