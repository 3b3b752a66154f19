/*
 * Runs the barcode scanning camera screen. It builds its dependency graph, inflates the camera
 * layout, applies the caller's configuration map to the view and presenter, and passes lifecycle
 * events on to the presenter. The presenter's navigation actions go through
 * BarcodeCameraNavigator, which is bound to the host activity between onStart and onStop and maps
 * each action to a BarcodeScannerActivity method. The configuration must be supplied with
 * setConfiguration before the view is created, because it is read only from onCreateView. A
 * successful scan can play a beep first, and the activity then finishes when the sound completes
 * or, if the fragment stops before that, in onStop.
 */
package io.gallero.sdk.ui.view.barcode

import android.Manifest
import android.app.Activity.RESULT_OK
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
import fj.F
import fj.data.List.list
import io.gallero.sdk.R
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.di.components.BarcodeCameraComponent
import io.gallero.sdk.ui.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator.NavigationNode
import io.gallero.sdk.ui.utils.navigator.Nodes.Action2
import io.gallero.sdk.ui.utils.navigator.Nodes.actionNode
import io.gallero.sdk.ui.utils.navigator.Nodes.anyOf
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

class BarcodeCameraFragment : BaseFragment(), Navigable {
    /**
     * With the instance retained across configuration changes, onCreate and its injection run
     * once, so the presenter, configuration map and navigator survive. onCreateView still runs for
     * each new view and applies the configuration again.
     */
    init {
        retainInstance = true
    }

    /**
     * Assigned in onCreateView, so reading it earlier throws because it is lateinit.
     */
    lateinit var barcodeCameraView: BarcodeCameraView

    @Inject
    lateinit var barcodeCameraPresenter: BarcodeCameraPresenter

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * Created in onStart only when the beep is enabled, and released and set to null in onStop.
     * While it is null, finishWithResult skips the beep.
     */
    private var madiaPlayer: MediaPlayer? = null

    private lateinit var barcodeCameraComponent: BarcodeCameraComponent

    /**
     * One navigator per fragment instance. It acts on an activity only while bound, between
     * onStart and onStop.
     */
    private val navigator = BarcodeCameraNavigator()

    /**
     * Keyed by each parameter's key string. When the map is empty no optional setting is applied,
     * except the top bar buttons color, which falls back to the accent color.
     */
    private var barcodeCameraConfiguration: Map<String, Any> = HashMap()

    /**
     * May be set to false by SUCCESS_BEEP_ENABLED in applyConfiguration. That runs in
     * onCreateView, before onStart reads this flag.
     */
    private var playSuccessBeep = true

    companion object {
        const val TAG = "BarcodeCameraFragmentTAG"

        /**
         * Matched in onRequestPermissionsResult to recognise the reply to this fragment's camera
         * permission request.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2728
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component gets the SDK-wide component and a NavigatorModule built around this
        // fragment. The inject call fills the @Inject fields, so they can be used only after
        // onCreate.
        barcodeCameraComponent = DaggerBarcodeCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
        barcodeCameraComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = activity?.layoutInflater?.inflate(R.layout.fragment_barcode_camera, container, false)
        // Looked up at once so that applyConfiguration, called next, can reach the child views
        // through it.
        barcodeCameraView = root!!.findViewById(R.id.barcodeCameraView)
        applyConfiguration()
        return root
    }

    override fun onStart() {
        super.onStart()
        // The flag already reflects the configuration here, because onCreateView has run.
        if (playSuccessBeep) {
            madiaPlayer = MediaPlayer.create(context, R.raw.bleep)
        }
        // Bound before the presenter resumes, so any navigation the presenter requests while
        // resuming has an activity to act on.
        navigator.bind(activity)

        // The use case is handed to the presenter on every start, before resume, so the presenter
        // always has it when it begins working.
        barcodeCameraPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        barcodeCameraPresenter.resume(barcodeCameraView)
    }

    override fun onStop() {
        super.onStop()
        if (playSuccessBeep) {
            // A beep still playing will not complete, so the pending finish happens here.
            if (madiaPlayer?.isPlaying == true) activity?.finish()
            // Releasing and clearing the player means the next onStart creates a new one. Until
            // then, finishWithResult finishes without a beep.
            madiaPlayer?.release()
            madiaPlayer = null
        }
        // The presenter is paused before the navigator is unbound, so the navigator stays bound
        // while pause runs.
        barcodeCameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the camera request code is handled. The presenter re-checks the permission itself
        // instead of reading grantResults.
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> barcodeCameraPresenter.checkCameraPermission()
        }
    }

    /**
     * Each node pairs a match on the emitted action with an Action2 that runs on the bound
     * BarcodeScannerActivity. There are four nodes that match by name and one that matches by
     * type.
     */
    class BarcodeCameraNavigator : NodeNavigator<BarcodeScannerActivity>(
        list(
            cancelSnapping(),
            cancelSnappingLicenseInvalid(),
            activateCameraPermission(),
            requestCameraPermission(),
            barcodeScanned()
        )
    ) {

        companion object {
            private fun cancelSnapping(): NavigationNode<BarcodeScannerActivity> {
                // Each of the name-matching nodes uses anyOf with a one-element list, so it reacts
                // only to that exact action name.
                return actionNode(
                    anyOf(list("NAVIGATE_CANCEL_SNAPPING")),
                    Action2 { activity, action -> activity.onCancelScanning() }
                )
            }

            private fun cancelSnappingLicenseInvalid(): NavigationNode<BarcodeScannerActivity> {
                return actionNode(
                    anyOf(list("NAVIGATE_CANCEL_LICENSE_INVALID")),
                    Action2 { activity, action -> activity.onCancelScanningLicenseInvalid() }
                )
            }

            private fun activateCameraPermission(): NavigationNode<BarcodeScannerActivity> {
                return actionNode(
                    anyOf(list("NAVIGATE_CAMERA_PERMISSION_SETTINGS")),
                    Action2 { activity, action -> activity.openPermissionSettings() }
                )
            }

            private fun requestCameraPermission(): NavigationNode<BarcodeScannerActivity> {
                return actionNode(
                    anyOf(list("NAVIGATE_REQUEST_CAMERA_PERMISSION")),
                    Action2 { activity, action -> activity.requestCameraPermission() }
                )
            }

            /**
             * Matches by type instead of by name, then casts the action to BarcodeScanned to pass
             * its result to the activity.
             */
            private fun barcodeScanned(): NavigationNode<BarcodeScannerActivity> {
                return actionNode(
                    F<Any, Boolean> {
                        it is Any && it is BarcodeCameraPresenter.BarcodeScanned
                    },
                    Action2 {
                        activity, action -> activity.finishWithResult((action as BarcodeCameraPresenter.BarcodeScanned).result)
                    }
                )
            }
        }
    }

    /**
     * Stores the given map as it is. It takes effect at the next onCreateView, so calling it after
     * the view exists changes nothing on screen.
     */
    fun setConfiguration(map: Map<String, Any>) {
        barcodeCameraConfiguration = map
    }

    private fun applyConfiguration() {
        // Visits every parameter. Each case decides for itself what happens when its key is
        // missing.
        BarcodeScannerConfigurationParams.values().forEach {
            configurationParam ->
            applyConfigurationValue(configurationParam)
        }
    }

    private fun applyConfigurationValue(value: BarcodeScannerConfigurationParams) {
        // Each value is cast to the type its case expects: Int for colors, widths and heights,
        // String for texts, Boolean for flags. A value of another type throws ClassCastException
        // while the view is being created.
        when (value) {
            BarcodeScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setOverlayColor(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<TextView>(R.id.cancelBtn).text = barcodeCameraConfiguration[value.key] as String
                }
            }
            BarcodeScannerConfigurationParams.FINDER_LINE_COLOR -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeColor(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.FINDER_TEXT_HINT -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<TextView>(R.id.finder_description).text = barcodeCameraConfiguration[value.key] as String
                }
            }
            BarcodeScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<TextView>(R.id.finder_description).setTextColor(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(barcodeCameraConfiguration[value.key] as Int)
                    // The same color also fills the camera permission view, so both backgrounds
                    // match.
                    barcodeCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.FINDER_WIDTH -> {
                this.checkIfValuePresented(value) {
                    // Reads through FINDER_WIDTH.key, which in this case is the same key as
                    // value.key.
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setFixedFinderWidth(barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_WIDTH.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.FINDER_HEIGHT -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setFixedFinderHeight(barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_HEIGHT.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.FLASH_ENABLED -> {
                this.checkIfValuePresented(value) {
                    // The flash setting goes to the presenter, not to the view.
                    barcodeCameraPresenter.setFlashEnabled(barcodeCameraConfiguration[value.key] as Boolean)
                }
            }
            BarcodeScannerConfigurationParams.FINDER_LINE_WIDTH -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeWidth(barcodeCameraConfiguration[value.key] as Int)
                }
            }
            BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR -> {
                // This is the only case that runs without its key. If no color is given,
                // colorAccent is used, so the flash icon, cancel text, permission text, enable
                // button and permission icon always get one color. For example, a configured Int
                // color replaces the accent on all five views.
                var topBarButtonsColor = if (barcodeCameraConfiguration.containsKey(BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) barcodeCameraConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                else ContextCompat.getColor(context!!, R.color.colorAccent)
                barcodeCameraView.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(topBarButtonsColor)
                barcodeCameraView.findViewById<TextView>(R.id.cancelBtn).setTextColor(topBarButtonsColor)
                barcodeCameraView.findViewById<TextView>(R.id.camera_permission_description).setTextColor(topBarButtonsColor)
                barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn).setTextColor(topBarButtonsColor)
                barcodeCameraView.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(topBarButtonsColor)
            }
            BarcodeScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView
                        .findViewById<TextView>(R.id.camera_permission_description)
                        .text = barcodeCameraConfiguration[value.key] as String
                }
            }
            BarcodeScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView
                        .findViewById<Button>(R.id.enableCameraBtn)
                        .text = barcodeCameraConfiguration[value.key] as String
                }
            }
            BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER -> {
                this.checkIfValuePresented(value) {
                    // The stored value must be an ArrayList of BarcodeFormat for this cast to
                    // succeed.
                    barcodeCameraView.setBarcodeFormatsFilter(barcodeCameraConfiguration[value.key] as ArrayList<BarcodeFormat>)
                }
            }
            BarcodeScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                this.checkIfValuePresented(value) {
                    barcodeCameraView.setCameraOrientationMode(barcodeCameraConfiguration[value.key] as CameraOrientationMode)
                }
            }
            BarcodeScannerConfigurationParams.SUCCESS_BEEP_ENABLED -> {
                this.checkIfValuePresented(value) {
                    // Set during onCreateView, so it decides whether the following onStart creates
                    // the player.
                    playSuccessBeep = barcodeCameraConfiguration[value.key] as Boolean
                }
            }
        }
    }

    // Runs the block only when the configuration contains the parameter's key
    private fun checkIfValuePresented(value: BarcodeScannerConfigurationParams, block:(v: Any) -> Unit) : Boolean? {
        // Returns true when the block ran and null otherwise. The block always receives true, and
        // no caller uses the return value.
        return if (barcodeCameraConfiguration.containsKey(value.key)) {
            block(true)
            true
        } else {
            null
        }
    }

    fun requestCameraPermission() {
        // The permission is requested only while the fragment has an activity and no rationale
        // needs to be shown. When a rationale is due, this call does nothing.
        if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA)) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    fun finishWithResult(barcodeScanningResult: BarcodeScanningResult) {
        // The player is null when the beep is disabled or after onStop, and either case takes the
        // immediate finish path.
        if (playSuccessBeep && madiaPlayer != null) {
            // With the beep on, the result is set at once and the activity finished from the
            // completion listener. The activity therefore closes after the sound ends, not when
            // the barcode is reported.
            activity?.setResult(RESULT_OK, buildResultIntent(barcodeScanningResult))
            madiaPlayer?.apply {
                this.setOnCompletionListener {
                    activity?.finish()
                }
                start()
            }
        } else {
            // Without a beep, the result is set and the activity finished at once.
            activity?.setResult(RESULT_OK, buildResultIntent(barcodeScanningResult))
            activity?.finish()
        }
    }

    /**
     * The caller reads the scanned result from this intent under the "scannedBarcode" extra key.
     */
    private fun buildResultIntent(barcodeScanningResult: BarcodeScanningResult) : Intent {
        val intent = Intent()
        intent.putExtra("scannedBarcode", barcodeScanningResult)
        return intent
    }
}
