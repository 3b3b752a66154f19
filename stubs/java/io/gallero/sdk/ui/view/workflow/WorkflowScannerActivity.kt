// Stand-in for the scanner SDK UI's missing workflow scanner screen: hosts WorkflowCameraFragment
// for the workflow in WORKFLOW_EXTRA and returns the finished workflow.
package io.gallero.sdk.ui.view.workflow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.camera.configurationExtra
import io.gallero.sdk.ui.view.camera.openAppSettings
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfiguration

class WorkflowScannerActivity : BaseActivity(), HasComponent<SDKUIComponent> {

    companion object {
        const val WORKFLOW_EXTRA = "workflow"

        @JvmStatic
        fun newIntent(context: Context, workflow: Workflow, configuration: WorkflowScannerConfiguration): Intent =
            Intent(context, WorkflowScannerActivity::class.java).putExtra(WORKFLOW_EXTRA, workflow)
                .putExtra(DocumentScannerActivity.CONFIGURATION_EXTRA, HashMap(configuration.cameraConfiguration))
    }

    override val component: SDKUIComponent get() = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, WorkflowCameraFragment().apply {
                workflow = intent.getParcelableExtra(WORKFLOW_EXTRA) ?: Workflow()
                customWorkflowScanners = hashMapOf()
                setConfiguration(configurationExtra(intent))
            }, WorkflowCameraFragment.TAG)
        }
    }

    fun finish(success: Boolean) {
        setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    fun finishWithLicenseInvalid() = finish(false)

    fun finishWorkflow(workflow: Workflow) {
        setResult(Activity.RESULT_OK, Intent().putExtra(WORKFLOW_EXTRA, workflow))
        finish()
    }

    fun openAppSettings() = openAppSettings(this)

    override fun onBackPressed() {
        (supportFragmentManager.findFragmentByTag(WorkflowCameraFragment.TAG) as? WorkflowCameraFragment)?.onBackPressed()
            ?: super.onBackPressed()
    }
}
