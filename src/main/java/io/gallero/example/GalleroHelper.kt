package io.gallero.example

import android.app.Activity
import android.content.Intent

import androidx.core.content.ContextCompat

import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration

import net.syvodor.snap.camera.CameraPreviewMode

class GalleroHelper {

    companion object {

        /**
         * @param activity your current Activity.
         * @return Intent that starts [DocumentScannerActivity] with a custom configuration.
         */
        @JvmStatic
        fun getDocumentScannerIntent(activity: Activity): Intent {
            // Colours are resolved from resources against this activity, so the config reflects
            // its theme at call time.
            val config = DocumentScannerConfiguration().apply {
                /** use view mode FIT_IN */
                setCameraPreviewMode(CameraPreviewMode.FIT_IN)

                /** make sure we ignore bad aspect ratio documents */
                setIgnoreBadAspectRatio(true)

                /** set color of the bottom bar */
                setBottomBarBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))

                /** set color of the bottom bar buttons */
                setBottomBarButtonsColor(ContextCompat.getColor(activity, R.color.greyColor))

                /** set color for active top bar buttons */
                setTopBarButtonsActiveColor(ContextCompat.getColor(activity, android.R.color.white))

                /** set camera preview background color */
                setCameraBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))

                /** set user guidance background color */
                setUserGuidanceBackgroundColor(ContextCompat.getColor(activity, android.R.color.black))

                /** set user guidance text color */
                setUserGuidanceTextColor(ContextCompat.getColor(activity, android.R.color.white))
            }
            // The caller starts this intent itself, typically for a result.
            return DocumentScannerActivity.newIntent(activity, config)
        }

        @JvmStatic
        fun getIntentForActivityResult(activity: Activity): Intent {
        // Opens the page preview screen; no extras are attached, so it relies on its own state.
        return Intent(activity, PagePreviewActivity::class.java)
    }
    }

}
