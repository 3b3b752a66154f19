// Stand-in for the scanner SDK UI's missing crop screen: hosts EditPolygonFragment for the page of
// the configuration and returns the edited page (EDITED_PAGE_EXTRA).
package io.gallero.sdk.ui.view.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.camera.configurationExtra
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration

class CroppingActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    companion object {
        const val EDITED_PAGE_EXTRA = "editedPage"

        @JvmStatic
        fun newIntent(context: Context, configuration: CroppingConfiguration): Intent =
            Intent(context, CroppingActivity::class.java)
                .putExtra(DocumentScannerActivity.CONFIGURATION_EXTRA, HashMap(configuration.editPolygonConfiguration))
    }

    override val component: SDKUIComponent get() = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, EditPolygonFragment().apply { setConfiguration(configurationExtra(intent)) },
                EditPolygonFragment.TAG)
        }
    }

    fun closeEdit(finishEdit: EditPolygonPresenter.FinishEdit) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EDITED_PAGE_EXTRA, finishEdit.page as Parcelable))
        finish()
    }

    fun closeEditLicenseInvalid() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
