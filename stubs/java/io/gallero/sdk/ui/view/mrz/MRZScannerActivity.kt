// Stand-in for the scanner SDK UI's missing MRZ scanner screen: hosts MRZCameraFragment, which
// returns the recognised machine readable zone ("extractedFields"). Its configuration is a map of
// MRZScannerConfigurationParams keys in DocumentScannerActivity.CONFIGURATION_EXTRA.
package io.gallero.sdk.ui.view.mrz

import android.app.Activity
import android.os.Bundle
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.camera.configurationExtra
import io.gallero.sdk.ui.view.camera.openAppSettings

class MRZScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    override val component: SDKUIComponent get() = sdkUIComponent

    private val fragment get() = supportFragmentManager.findFragmentByTag(MRZCameraFragment.TAG) as? MRZCameraFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, MRZCameraFragment().apply { setConfiguration(configurationExtra(intent)) },
                MRZCameraFragment.TAG)
        }
    }

    fun finishWithResult(result: MRZRecognitionResult) {
        fragment?.finishWithResult(result)
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanninLicenseInvalid() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun openPermissionSettings() = openAppSettings(this)

    fun requestCameraPermission() {
        fragment?.requestCameraPermission()
    }
}
