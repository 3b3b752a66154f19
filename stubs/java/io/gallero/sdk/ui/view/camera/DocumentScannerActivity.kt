// Stand-in for the scanner SDK UI's missing document scanner screen: hosts CameraFragment and
// returns the snapped pages (SNAPPED_PAGES_EXTRA). It closes through its licence-invalid path when
// the SDK licence is not valid, at start or when the camera reports it.
package io.gallero.sdk.ui.view.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration

class DocumentScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    companion object {
        const val CONFIGURATION_EXTRA = "configuration"
        const val SNAPPED_PAGES_EXTRA = "snappedPages"

        @JvmStatic
        fun newIntent(context: Context, configuration: DocumentScannerConfiguration): Intent =
            Intent(context, DocumentScannerActivity::class.java)
                .putExtra(CONFIGURATION_EXTRA, HashMap(configuration.cameraConfiguration))
    }

    override val component: SDKUIComponent get() = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!licenseValid(this)) {
            cancelSnappingLicenseInvalid()
        } else if (savedInstanceState == null) {
            addFragment(android.R.id.content, CameraFragment().apply { setConfiguration(configurationExtra(intent)) },
                CameraFragment.TAG)
        }
    }

    fun cancelSnapping() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun cancelSnappingLicenseInvalid() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun closeSnapping(closeSnapping: CameraPresenter.CloseSnapping) {
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(SNAPPED_PAGES_EXTRA, ArrayList(closeSnapping.pages)))
        finish()
    }

    fun openCameraPermissionSettings() = openAppSettings(this)

    fun requestCameraPermission() {
        (supportFragmentManager.findFragmentByTag(CameraFragment.TAG) as? CameraFragment)?.requestCameraPermission()
    }
}

/** The licence check of the SDK screens; an SDK that cannot answer counts as unlicensed. */
private fun licenseValid(context: Context): Boolean = runCatching { GalleroSDK(context).isLicenseValid }.getOrDefault(false)

/** The configuration map an SDK screen was started with (empty when none was given). */
@Suppress("UNCHECKED_CAST")
internal fun configurationExtra(intent: Intent): Map<String, Any> =
    intent.getSerializableExtra(DocumentScannerActivity.CONFIGURATION_EXTRA) as? Map<String, Any> ?: emptyMap()

/** Opens the system settings of this app, where the camera permission can be granted. */
internal fun openAppSettings(activity: Activity) {
    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
}

