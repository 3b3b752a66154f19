/*
 * Runs a camera screen that scans barcodes and returns the first hit to the hosting activity. On
 * view creation it hides the capture button and passes the requested formats from the launching
 * intent to the processor. It then installs the reticle overlay and feeds preview frames to the
 * processor. On the first detection it plays a sound, detaches the camera listeners, stops the
 * camera and sets the result, then finishes the activity shortly after. The processor's start and
 * stop follow onResume and onPause. The companion object holds the intent keys and helpers that
 * callers use to pass formats in and read results out.
 */
package com.cytario.barcode.fragments

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.cytario.barcode.BarcodeScanningProcessor
import com.cytario.barcode.R
import com.cytario.barcode.barcodedetection.BarcodeGraphic
import com.cytario.prontoforms.camera.CameraFragment

class BarcodeScanningFragment : CameraFragment() {

    /**
     * The processor is created lazily, on first use in onViewCreated.
     */
    private val mBarcodeProcessor by lazy { BarcodeScanningProcessor() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.capture).visibility = View.GONE

        // If the extra is absent, null is passed through to the processor.
        mBarcodeProcessor.setScanFormats(activity?.intent?.getIntegerArrayListExtra(EXTRA_SCAN_FORMATS)?.toIntArray())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mCameraView.setJpegQuality(60)

        // A software layer lets BarcodeGraphic's CLEAR eraser cut a transparent hole in the
        // overlay.
        mGraphicOverlay.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        mCameraView.layoutParams = mCameraView.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // The graphic's rect is left at its empty default; the visible box is sized in its draw.
        mGraphicOverlay.add(BarcodeGraphic(requireContext()))

        mCameraView.setPreviewFrameListener(10F) { image ->
            mBarcodeProcessor.process(image, mGraphicOverlay, mCameraView.facing) { barcode, format ->
                playSound()

                // Detaching the listeners before stopping keeps later frames from triggering
                // another detection and a second result.
                mCameraView.removeAllListeners()

                mCameraView.stop()

                // The result is set before the delayed finish, so it is in place when the activity
                // closes.
                setResult(barcode, format)

                // Close the scanner shortly after the result is set.
                Handler(Looper.getMainLooper()).postDelayed({
                    // activity can be null if the fragment is detached within the 500 ms; the safe
                    // call then skips the finish.
                    activity?.finish()
                }, 500)
            }
        }

        // The overlay is enabled only after its graphic and frame listener are in place.
        mGraphicOverlay.mEnabled = true
    }

    override fun onResume() {
        super.onResume()
        mBarcodeProcessor.start()
    }

    override fun onPause() {
        super.onPause()
        mBarcodeProcessor.stop()
    }

    fun playSound() {
        // A new player is created on each call.
        MediaPlayer.create(context, R.raw.barcode_scanning_sound).start()
    }

    /**
     * The barcode may be null and is stored as given; callers read it back with getScanResult.
     */
    fun setResult(barcode: String?, format: String) {
        val intent = Intent()

        intent.putExtra(EXTRA_SCAN_RESULT, barcode)
        intent.putExtra(EXTRA_SCAN_RESULT_FORMAT, format)

        activity?.setResult(Activity.RESULT_OK, intent)
    }

    companion object {

        private const val EXTRA_SCAN_FORMATS = "prontoforms.extra.SCAN_FORMATS"

        private const val EXTRA_SCAN_RESULT = "prontoforms.extra.SCAN_RESULT"

        private const val EXTRA_SCAN_RESULT_FORMAT = "prontoforms.extra.SCAN_RESULT_FORMAT"

        fun newInstance(): BarcodeScanningFragment {
            return BarcodeScanningFragment()
        }

        /**
         * This returns null when the intent has no result extra.
         */
        fun getScanResult(intent: Intent): String? {
            return intent.getStringExtra(EXTRA_SCAN_RESULT)
        }

        fun getScanResultFormat(intent: Intent): String? {
            return intent.getStringExtra(EXTRA_SCAN_RESULT_FORMAT)
        }

        /**
         * The list is stored under the same key that onViewCreated reads from the activity's
         * intent.
         */
        fun putScanFormats(intent: Intent, scanFormats: ArrayList<Int>) {
            intent.putIntegerArrayListExtra(EXTRA_SCAN_FORMATS,  scanFormats)
        }
    }
}
