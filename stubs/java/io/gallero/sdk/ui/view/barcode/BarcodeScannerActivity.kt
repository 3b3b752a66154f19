// Stand-in for the scanner SDK UI's missing barcode scanner screen: hosts BarcodeCameraFragment,
// which returns the scanned barcode ("scannedBarcode").
package io.gallero.sdk.ui.view.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfiguration
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.camera.configurationExtra
import io.gallero.sdk.ui.view.camera.openAppSettings

class BarcodeScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    companion object {
        @JvmStatic
        fun newIntent(context: Context, configuration: BarcodeScannerConfiguration): Intent =
            Intent(context, BarcodeScannerActivity::class.java)
                .putExtra(DocumentScannerActivity.CONFIGURATION_EXTRA, HashMap(configuration.barcodeCameraConfiguration))
    }

    override val component: SDKUIComponent get() = sdkUIComponent

    private val fragment get() = supportFragmentManager.findFragmentByTag(BarcodeCameraFragment.TAG) as? BarcodeCameraFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, BarcodeCameraFragment().apply { setConfiguration(configurationExtra(intent)) },
                BarcodeCameraFragment.TAG)
        }
    }

    fun finishWithResult(result: BarcodeScanningResult) {
        fragment?.finishWithResult(result)
    }

    fun onCancelScanning() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun onCancelScanningLicenseInvalid() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun openPermissionSettings() = openAppSettings(this)

    fun requestCameraPermission() {
        fragment?.requestCameraPermission()
    }
}
