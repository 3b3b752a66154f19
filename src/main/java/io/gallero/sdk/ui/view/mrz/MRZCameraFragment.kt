/*
 * Runs the MRZ scanning camera screen and returns a recognized result to the hosting activity.
 * onCreate builds a DI component and injects the permission use case and presenter, and
 * onCreateView inflates the layout and pushes the caller's configuration map into the presenter
 * and view. onStart and onStop pair up: they create and release the beep player, bind and unbind
 * the navigator to the activity, and resume and pause the presenter. The navigator turns presenter
 * actions into calls on MRZScannerActivity, and a scanned code ends in finishWithResult, which
 * sets RESULT_OK and finishes either at once or after the beep.
 */
package io.gallero.sdk.ui.view.mrz

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import fj.data.List.list

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.di.components.DaggerMRZCameraComponent
import io.gallero.sdk.ui.di.components.MRZCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfigurationParams
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfigurationParams.*

import javax.inject.Inject

/**
 * Implements Navigable so getNavigator can hand the MRZCameraNavigator to code that holds this
 * fragment, such as the NavigatorModule built in onCreate.
 */
class MRZCameraFragment : BaseFragment(), Navigable {

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    @Inject
    lateinit var mrzCameraPresenter : MRZCameraPresenter
    /**
     * Assigned in onCreateView, so any use before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mrzCameraView : MRZCameraView

    private lateinit var mrzCameraComponent : MRZCameraComponent
    /**
     * Keys are MRZScannerConfigurationParams key strings and values are cast to each param's
     * expected type when applied, so a value of the wrong type throws ClassCastException in
     * onCreateView.
     */
    private var mrzCameraConfiguration : Map<String, Any> = HashMap()

    /**
     * One navigator per fragment instance; it is rebound to whichever activity is current on each
     * onStart.
     */
    private val navigator = MRZCameraNavigator()

    /**
     * Defaults to true; SUCCESS_BEEP_ENABLED can turn it off in onCreateView, which runs before
     * onStart reads it.
     */
    private var playSuccessBeep = true
    /**
     * Non-null only between onStart and onStop, and only while the beep is enabled.
     */
    private var mediaPlayer: MediaPlayer? = null


    init {
        // Retained across activity recreation, so the injected presenter, navigator and
        // configuration map outlive a rotation.
        retainInstance = true
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to route the camera permission
         * result to the presenter.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2726
        const val TAG = "MRZCameraFragmentTAG"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // inject fills the @Inject fields, so it must run before onStart touches the presenter or
        // use case.
        mrzCameraComponent = DaggerMRZCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
        mrzCameraComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the activity's inflater; the !! throws NullPointerException if the fragment has no
        // activity.
        val root = activity?.layoutInflater?.inflate(io.gallero.sdk.R.layout.fragment_mrz_camera, container, false)!!

        mrzCameraView = root.findViewById(io.gallero.sdk.R.id.mrzCameraView)
        // Must follow the findViewById above, because most configuration branches look up child
        // views of mrzCameraView.
        applyConfiguration()

        return root
    }

    override fun onStart() {
        super.onStart()
        // A fresh player is created on each start and released in onStop.
        if (playSuccessBeep) mediaPlayer = MediaPlayer.create(context, io.gallero.sdk.R.raw.bleep)
        navigator.bind(activity)

        // The use case is handed over before resume so the presenter already has it when it
        // resumes with the view.
        mrzCameraPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        mrzCameraPresenter.resume(mrzCameraView)
    }

    override fun onStop() {
        super.onStop()
        if (playSuccessBeep) {
            // A beep still playing will not complete, so the pending finish happens here.
            if (mediaPlayer?.isPlaying == true) activity?.finish()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        // After unbind, navigation actions no longer reach the activity until the next onStart.
        mrzCameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Any result for this code re-runs the presenter's permission check whatever
            // grantResults holds; other request codes are ignored.
            PERMISSIONS_REQUEST_CAMERA -> mrzCameraPresenter.checkCameraPermission()
        }
    }

    /**
     * Replaces the whole map; it is only read in onCreateView, so it has to be set before the view
     * is created to take effect.
     */
    fun setConfiguration(map : Map<String, Any>) {
        this.mrzCameraConfiguration = map
    }

    private fun applyConfiguration() {
        // Visits every enum value, and each branch reads only its own key, so the order of values
        // does not matter.
        MRZScannerConfigurationParams.values().forEach { applyConfigurationValue(it) }
    }

    private fun applyConfigurationValue(param : MRZScannerConfigurationParams) {

        param.also {
            when(it) {
                FLASH_ENABLED -> {
                    checkIfValuePresented(it) {
                        mrzCameraPresenter.setFlashEnabled(mrzCameraConfiguration[it.key] as Boolean)
                    }
                }
                SUCCESS_BEEP_ENABLED -> {
                    checkIfValuePresented(it) {
                        playSuccessBeep = mrzCameraConfiguration[it.key] as Boolean
                    }
                }
                ORIENTATION_LOCK_MODE -> {
                    checkIfValuePresented(it) {
                        mrzCameraView.setCameraOrientationMode(mrzCameraConfiguration[it.key] as CameraOrientationMode)
                    }
                }
                TOP_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(it) {
                        val topBar = mrzCameraView.findViewById<Toolbar>(io.gallero.sdk.R.id.cameraTopToolbar)
                        // The same color is applied to the toolbar and to the camera permission
                        // panel behind it.
                        topBar.setBackgroundColor(mrzCameraConfiguration[it.key] as Int)

                        val permissionView = mrzCameraView.findViewById<LinearLayout>(io.gallero.sdk.R.id.cameraPermissionView)
                        permissionView.setBackgroundColor(mrzCameraConfiguration[it.key] as Int)
                    }
                }
                TOP_BAR_BUTTONS_COLOR -> {
                    // The only param applied even when absent: with no key the color falls back to
                    // the colorAccent resource, and context!! throws if the fragment is detached.
                    val color = if (mrzCameraConfiguration.containsKey(it.key)) {
                        mrzCameraConfiguration[it.key] as Int
                    } else {
                        ContextCompat.getColor(context!!, io.gallero.sdk.R.color.colorAccent)
                    }

                    // One color tints five views: the flash icon, cancel text, permission
                    // description, enable button text and permission icon.
                    mrzCameraView.findViewById<CheckableImageButton>(io.gallero.sdk.R.id.flash_icon).setColorFilter(color)
                    mrzCameraView.findViewById<TextView>(io.gallero.sdk.R.id.cancelBtn).setTextColor(color)

                    mrzCameraView.findViewById<TextView>(io.gallero.sdk.R.id.camera_permission_description).setTextColor(color)
                    mrzCameraView.findViewById<Button>(io.gallero.sdk.R.id.enableCameraBtn).setTextColor(color)
                    mrzCameraView.findViewById<ImageView>(io.gallero.sdk.R.id.camera_permission_icon).setColorFilter(color)
                }

                CAMERA_OVERLAY_COLOR -> {
                    checkIfValuePresented(it) {
                        val overlay = mrzCameraView.findViewById<FinderOverlayView>(io.gallero.sdk.R.id.finder_overlay)
                        // The overlay fills the area outside the finder; the finder outline is set
                        // separately by FINDER_LINE_COLOR.
                        overlay.overlayColor = mrzCameraConfiguration[it.key] as Int
                    }
                }
                FINDER_LINE_COLOR -> {
                    checkIfValuePresented(it) {
                        val overlay = mrzCameraView.findViewById<FinderOverlayView>(io.gallero.sdk.R.id.finder_overlay)
                        overlay.strokeColor = mrzCameraConfiguration[it.key] as Int
                    }
                }
                FINDER_TEXT_HINT_COLOR -> {
                    checkIfValuePresented(it) {
                        val overlayText = mrzCameraView.findViewById<TextView>(io.gallero.sdk.R.id.finder_description)
                        overlayText.setTextColor(mrzCameraConfiguration[it.key] as Int)
                    }
                }

                FINDER_WIDTH -> {
                    checkIfValuePresented(it) {
                        val overlay = mrzCameraView.findViewById<FinderOverlayView>(io.gallero.sdk.R.id.finder_overlay)
                        // FINDER_WIDTH.key is the same key as it.key in this branch, and the value
                        // must be an Int.
                        overlay.fixedFinderWidth = mrzCameraConfiguration[FINDER_WIDTH.key] as Int
                    }
                }
                FINDER_HEIGHT -> {
                    checkIfValuePresented(it) {
                        val overlay = mrzCameraView.findViewById<FinderOverlayView>(io.gallero.sdk.R.id.finder_overlay)
                        overlay.fixedFinderHeight = mrzCameraConfiguration[FINDER_HEIGHT.key] as Int
                    }
                }
                FINDER_LINE_WIDTH -> {
                    checkIfValuePresented(it) {
                        val overlay = mrzCameraView.findViewById<FinderOverlayView>(io.gallero.sdk.R.id.finder_overlay)
                        overlay.strokeWidth = mrzCameraConfiguration[it.key] as Int
                    }
                }
                CANCEL_BUTTON_TITLE -> {
                    checkIfValuePresented(it) {
                        val cancelText = mrzCameraView.findViewById<TextView>(io.gallero.sdk.R.id.cancelBtn)
                        cancelText.text = mrzCameraConfiguration[it.key] as String
                    }
                }
                FINDER_TEXT_HINT -> {
                    checkIfValuePresented(it) {
                        val overlayText = mrzCameraView.findViewById<TextView>(io.gallero.sdk.R.id.finder_description)
                        overlayText.text = mrzCameraConfiguration[it.key] as String
                    }
                }
                ENABLE_CAMERA_EXPLANATION_TEXT -> {
                    checkIfValuePresented(it) {
                        val cameraDescription = mrzCameraView.findViewById<TextView>(io.gallero.sdk.R.id.camera_permission_description)
                        cameraDescription.text = mrzCameraConfiguration[it.key] as String
                    }
                }
                ENABLE_CAMERA_BUTTON_TITLE -> {
                    checkIfValuePresented(it) {
                        val enableCameraBtn = mrzCameraView.findViewById<Button>(io.gallero.sdk.R.id.enableCameraBtn)
                        enableCameraBtn.text = mrzCameraConfiguration[it.key] as String
                    }
                }
            }
        }
    }

    // runs cb only when the configuration contains the key of the given param
    private fun checkIfValuePresented(key : MRZScannerConfigurationParams, cb: Any.() -> Unit)
            = mrzCameraConfiguration.containsKey(key.key).takeIf {it}?.apply(cb)


    fun requestCameraPermission() {
        if (activity != null) {
            // A permission request is made only when the rationale check returns false; when it
            // returns true, or there is no activity, nothing is requested.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA)) {
                requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        PERMISSIONS_REQUEST_CAMERA
                )
            }
        }
    }

    /**
     * Each node pairs a matcher with an action on the bound MRZScannerActivity; four nodes match a
     * fixed action string and the last matches by action type.
     */
    private class MRZCameraNavigator : NodeNavigator<MRZScannerActivity>(list(
            cancelSnapping(),
            cancelSnappingLicenseInvalid(),
            activateCameraPermission(),
            requestCameraPermission(),
            mrzCodeScanned()
    )) {
        companion object {
            // event handlers for MRZScannerActivity

            private fun cancelSnapping(): NodeNavigator.NavigationNode<MRZScannerActivity> {
                // Matches only the exact action "NAVIGATE_CANCEL_SNAPPING" and ignores the action
                // payload.
                return actionNode(anyOf(list("NAVIGATE_CANCEL_SNAPPING")),
                        Nodes.Action2 { activity, _ -> activity.onCancelScanning() })
            }

            private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<MRZScannerActivity> {
                // Same shape as cancelSnapping, but it calls onCancelScanninLicenseInvalid for the
                // license-invalid action.
                return actionNode(anyOf(list("NAVIGATE_CANCEL_LICENSE_INVALID")),
                        Nodes.Action2 { activity, _ -> activity.onCancelScanninLicenseInvalid() })
            }

            private fun activateCameraPermission(): NodeNavigator.NavigationNode<MRZScannerActivity> {
                // Routes "NAVIGATE_CAMERA_PERMISSION_SETTINGS" to the activity's
                // openPermissionSettings.
                return actionNode(anyOf(list("NAVIGATE_CAMERA_PERMISSION_SETTINGS")),
                        Nodes.Action2 { activity, _ -> activity.openPermissionSettings() })
            }

            private fun requestCameraPermission(): NodeNavigator.NavigationNode<MRZScannerActivity> {
                // Routes "NAVIGATE_REQUEST_CAMERA_PERMISSION" to the activity, not to this
                // fragment's method of the same name.
                return actionNode(anyOf(list("NAVIGATE_REQUEST_CAMERA_PERMISSION")),
                        Nodes.Action2 { activity, _ -> activity.requestCameraPermission() })
            }

            private fun mrzCodeScanned(): NodeNavigator.NavigationNode<MRZScannerActivity> {
                // Matches on type, so the cast in the action lambda follows the predicate's check;
                // the payload travels inside the action.
                return actionNode(
                        { action -> action is MRZCameraPresenter.MRZCodeScanned },
                        { activity, action ->
                            action as MRZCameraPresenter.MRZCodeScanned
                            activity.finishWithResult(action.mrzRecognitionResult)
                        })
            }
        }
    }

    fun finishWithResult(mrzRecognitionResult: MRZRecognitionResult) {
        // The beep path needs a player, which exists only after onStart with the beep enabled;
        // otherwise the else branch runs.
        if (playSuccessBeep && mediaPlayer != null) {
            // With the beep on, the result is set at once and the activity finished from the
            // completion listener.
            activity?.setResult(Activity.RESULT_OK, buildResultIntent(mrzRecognitionResult))
            // The listener is set before start so completion finishes the activity; if onStop
            // comes first while playing, onStop finishes it instead.
            mediaPlayer?.setOnCompletionListener { activity?.finish() }
            mediaPlayer?.start()
        } else {
            // Without a beep the result is set and the activity finished in the same call.
            activity?.setResult(Activity.RESULT_OK, buildResultIntent(mrzRecognitionResult))
            activity?.finish()
        }
    }

    private fun buildResultIntent(result: MRZRecognitionResult): Intent {
        val data = Intent()
        // The result travels under the "extractedFields" extra, so callers read it back with that
        // key.
        data.putExtra("extractedFields", result)
        return data
    }
}
