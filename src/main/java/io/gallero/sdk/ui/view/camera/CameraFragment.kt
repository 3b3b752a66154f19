/*
 * Hosts the document-scanner camera screen as a retained fragment, using a Dagger component to
 * inject its presenter and camera-permission use case. The layout is inflated in onCreateView, and
 * an optional key-to-value configuration map is then pushed onto the presenter, the camera view
 * and its child widgets. In the lifecycle, onStart binds the navigator to the activity and resumes
 * the presenter with the camera view, and onStop pauses the presenter and unbinds the navigator.
 * CameraNavigator routes matching events to DocumentScannerActivity methods. Camera permission is
 * requested with a fixed request code, and the result is handed back to the presenter to recheck.
 */
package io.gallero.sdk.ui.view.camera

import android.Manifest
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import fj.data.List

import io.gallero.sdk.R
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.di.components.CameraComponent
import io.gallero.sdk.ui.di.components.DaggerCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.CheckableTextView
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.ui.PolygonView

/**
 * Implements Navigable by returning its own CameraNavigator, which gives the navigation layer a
 * way to reach the hosting DocumentScannerActivity.
 */
class CameraFragment: BaseFragment(), Navigable {

    companion object {
        /**
         * Used both when requesting the camera permission and to recognise that request's result
         * in onRequestPermissionsResult.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2727
        const val TAG = "CameraFragmentTAG"
    }

    @Inject
    lateinit var cameraPresenter: CameraPresenter

    private lateinit var cameraComponent: CameraComponent

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * Created with the fragment and kept with it across recreation because the instance is
     * retained; it is bound to an activity only between onStart and onStop.
     */
    private val navigator = CameraNavigator()

    /**
     * Assigned in onCreateView; onStart and applyConfiguration read it, so both depend on the view
     * having been created first.
     */
    lateinit var cameraView: CameraView

    /**
     * Keys are the key strings of DocumentScannerConfigurationParams, and each value is cast to
     * the type its entry expects, so a value of another type throws ClassCastException during
     * applyConfiguration. An empty map leaves every setting at its layout or presenter default.
     */
    private var cameraConfiguration: Map<String, Any?> = hashMapOf()


    /**
     * With retainInstance the fragment object, its injected presenter, configuration and navigator
     * survive activity recreation, and onCreate is not run again for the retained instance.
     */
    init {
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component combines the SDK-wide component with a NavigatorModule built around this
        // fragment, and it must exist before inject is called on the next statement.
        cameraComponent = DaggerCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
        cameraComponent.inject(this)

        // Runs each time this fragment is created, before any view exists.
        ICameraView.State.reset()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates through the activity's inflater rather than the one passed in; the !! throws if
        // the fragment has no activity or inflation yields null.
        val view = activity?.layoutInflater?.inflate(R.layout.fragment_camera, container, false)!!

        cameraView = view.findViewById(R.id.cameraView)

        // Must run after cameraView is assigned, because every branch looks up children of
        // cameraView. Since it runs only here, a configuration set after view creation is not
        // applied.
        applyConfiguration()

        return view
    }

    override fun onStart() {
        super.onStart()
        navigator.bind(activity)
        // The use case is handed over on every start, before resume, so the presenter holds it
        // when it resumes with the view.
        cameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        cameraPresenter.resume(cameraView)
    }

    override fun onStop() {
        super.onStop()
        // Teardown mirrors onStart in reverse order: the presenter is paused first, then the
        // navigator is detached from the activity.
        cameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator {
        return navigator
    }

    /**
     * Replaces the whole map rather than merging into it; it affects the screen only if called
     * before onCreateView.
     */
    fun setConfiguration(map: Map<String, Any?>) {
        cameraConfiguration = map
    }

    /**
     * Loops over every enum entry, not over the map, and applies only the keys present. Where two
     * entries touch the same widget or setting, the result depends on the enum's declaration
     * order, because the later entry overwrites the earlier one.
     */
    private fun applyConfiguration() {

        for (key in DocumentScannerConfigurationParams.values()) {
            when (key) {
                DocumentScannerConfigurationParams.AUTO_SNAPPING_ENABLED -> {
                    checkIfValuePresented(key) {
                        cameraPresenter.setAutoSnappingEnabled(cameraConfiguration[key.key] as Boolean)
                    }
                }

                DocumentScannerConfigurationParams.FLASH_ENABLED -> {
                    checkIfValuePresented(key) {
                        cameraPresenter.setFlashEnabled(cameraConfiguration[key.key] as Boolean)
                    }
                }

                DocumentScannerConfigurationParams.MULTI_PAGE_ENABLED -> {
                    checkIfValuePresented(key) {
                        cameraPresenter.setMultiPageEnabled(cameraConfiguration[key.key] as Boolean)
                    }
                }

                DocumentScannerConfigurationParams.AUTO_SNAPPING_SENSITIVITY -> {
                    checkIfValuePresented(key) {
                        // The value must be stored as a Float; a Double such as 0.5 fails this
                        // cast.
                        cameraView.setAutosnappingSensitivity(cameraConfiguration[key.key] as Float)
                    }
                }

                DocumentScannerConfigurationParams.CAMERA_PREVIEW_MODE -> {
                    checkIfValuePresented(key) {
                        cameraView.setCameraPreviewMode(cameraConfiguration[key.key] as CameraPreviewMode)
                    }
                }
                DocumentScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                    checkIfValuePresented(key) {
                        cameraView.setCameraOrientationMode(cameraConfiguration[key.key] as CameraOrientationMode)
                    }
                }
                DocumentScannerConfigurationParams.IGNORE_BAD_ASPECT_RATIO -> {
                    checkIfValuePresented(key) {
                        cameraView.setIgnoreBadAspectRatio(cameraConfiguration[key.key] as Boolean)
                    }
                }
                DocumentScannerConfigurationParams.ACCEPTED_ANGLE_SCORE -> {
                    checkIfValuePresented(key) {
                        // Unlike the sensitivity entry, the angle and size scores must be stored
                        // as Double.
                        cameraView.setAcceptedAngleScore(cameraConfiguration[key.key] as Double)
                    }
                }

                DocumentScannerConfigurationParams.ACCEPTED_SIZE_SCORE -> {
                    checkIfValuePresented(key) {
                        cameraView.setAcceptedSizeScore(cameraConfiguration[key.key] as Double)
                    }
                }

                DocumentScannerConfigurationParams.IMAGE_SCALE -> {
                    checkIfValuePresented(key) {
                        cameraPresenter.setImageScale(cameraConfiguration[key.key] as Float)
                    }
                }

                DocumentScannerConfigurationParams.DOCUMENT_IMAGE_SIZE_LIMIT -> {
                    checkIfValuePresented(key) {
                        cameraPresenter.setDocumentImageSizeLimit(cameraConfiguration[key.key]
                                as PageStorageProcessor.Configuration.Size)
                    }
                }
                DocumentScannerConfigurationParams.POLYGON_COLOR -> {
                    checkIfValuePresented(key) {
                        // The polygon view is looked up inside cameraView on each use rather than
                        // cached.
                        val polygonView = cameraView.findViewById<PolygonView>(R.id.polygonView)
                        polygonView.setStrokeColor(cameraConfiguration[key.key] as Int)
                    }
                }
                DocumentScannerConfigurationParams.POLYGON_COLOR_OK -> {
                    checkIfValuePresented(key) {
                        // The indeterminate progress drawable is tinted with the same OK colour as
                        // the polygon stroke, so both show the one accepted colour.
                        val progressDrawable = cameraView.findViewById<ProgressBar>(R.id.progressView).indeterminateDrawable
                        (progressDrawable).setColorFilter(cameraConfiguration[key.key] as Int, PorterDuff.Mode.SRC_IN)
                        val polygonView = cameraView.findViewById<PolygonView>(R.id.polygonView)
                        polygonView.setStrokeColorOK(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.POLYGON_LINE_WIDTH -> {
                    checkIfValuePresented(key) {
                        val polygonView = cameraView.findViewById<PolygonView>(R.id.polygonView)
                        // The width arrives as an Int and is converted to the float that
                        // setStrokeWidth takes; for example, 3 becomes 3.0f.
                        polygonView.setStrokeWidth((cameraConfiguration[key.key] as Int).toFloat())
                    }
                }

                DocumentScannerConfigurationParams.POLYGON_BACKGROUND_COLOR -> {
                    checkIfValuePresented(key) {
                        val polygonView = cameraView.findViewById<PolygonView>(R.id.polygonView)
                        polygonView.setFillColor(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.POLYGON_BACKGROUND_COLOR_OK -> {
                    checkIfValuePresented(key) {
                        val polygonView = cameraView.findViewById<PolygonView>(R.id.polygonView)
                        polygonView.setFillColorOK(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.SHUTTER_BUTTON_AUTO_OUTER_COLOR ->{
                    checkIfValuePresented(key) {
                        val shutterButton = cameraView.findViewById<ShutterButton>(R.id.shutterBtn)
                        shutterButton.setShutterButtonAutoOuterColor(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.SHUTTER_BUTTON_AUTO_INNER_COLOR ->{
                    checkIfValuePresented(key) {
                        val shutterButton = cameraView.findViewById<ShutterButton>(R.id.shutterBtn)
                        shutterButton.setShutterButtonAutoInnerColor(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_OUTER_COLOR -> {
                    checkIfValuePresented(key) {
                        val shutterButton = cameraView.findViewById<ShutterButton>(R.id.shutterBtn)
                        shutterButton.setShutterButtonManualOuterColor(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_INNER_COLOR -> {
                    checkIfValuePresented(key) {
                        val shutterButton = cameraView.findViewById<ShutterButton>(R.id.shutterBtn)
                        shutterButton.setShutterButtonManualInnerColor(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.USER_GUIDANCE_BACKGROUND_COLOR -> {
                    checkIfValuePresented(key) {
                        // The hint's background must be a GradientDrawable, otherwise this cast
                        // throws. mutate gives this view its own drawable state, so the change
                        // does not reach other views that share the resource, and a two-stop
                        // gradient of one colour paints a solid fill.
                        val bg = cameraView.findViewById<TextView>(R.id.hint).background as GradientDrawable
                        val color = cameraConfiguration[key.key] as Int
                        (bg.mutate() as GradientDrawable).colors = intArrayOf(color, color)
                    }
                }

                DocumentScannerConfigurationParams.USER_GUIDANCE_TEXT_COLOR -> {
                    checkIfValuePresented(key) {
                        val hintView = cameraView.findViewById<TextView>(R.id.hint)
                        hintView.setTextColor(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(key) {
                        val topTB = cameraView.findViewById<Toolbar>(R.id.cameraTopToolbar)
                        topTB.setBackgroundColor(cameraConfiguration[key.key] as Int)
                    }
                }
                // This branch does not use checkIfValuePresented and matches both keys, so it runs
                // twice on every pass, even when neither key is set. A missing colour falls back
                // to a resource colour; for example, with only the active colour set to red,
                // pressed and checked controls are red and unchecked ones use
                // camera_tool_button_color_inactive.
                DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR,
                DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                    val labelActiveColor = if (cameraConfiguration.containsKey(DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key)) {
                        cameraConfiguration[DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key] as Int
                    } else {
                        // context!! throws if the fragment is detached when this runs.
                        ContextCompat.getColor(context!!, R.color.colorAccent)
                    }
                    val labelInactiveColor = if (cameraConfiguration.containsKey(DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) {
                        cameraConfiguration[DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    } else {
                        ContextCompat.getColor(context!!, R.color.camera_tool_button_color_inactive)
                    }

                    // ColorStateList picks the first state set that matches, so pressed wins over
                    // the checked entries. A pressed but unchecked control therefore shows the
                    // active colour, and the -state_checked entry covers every control that is not
                    // checked.
                    val states = arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)
                    )
                    val labelColors = intArrayOf(
                            labelActiveColor,
                            labelActiveColor,
                            labelInactiveColor
                    )
                    val labelStates = ColorStateList(states, labelColors)

                    // The same state list tints the icon and the label of each of the three
                    // top-bar toggles: flash, auto-snapping and multi-page.
                    cameraView.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(labelStates)
                    cameraView.findViewById<CheckableTextView>(R.id.flash_text_view).setTextColor(labelStates)
                    cameraView.findViewById<CheckableImageButton>(R.id.automatic_icon).setColorFilter(labelStates)
                    cameraView.findViewById<CheckableTextView>(R.id.automatic_text).setTextColor(labelStates)
                    cameraView.findViewById<CheckableImageButton>(R.id.multi_page_icon).setColorFilter(labelStates)
                    cameraView.findViewById<CheckableTextView>(R.id.multi_page_text).setTextColor(labelStates)
                }

                DocumentScannerConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(key) {
                        val bottomTB = cameraView.findViewById<Toolbar>(R.id.camera_bottom_toolbar)
                        bottomTB.setBackgroundColor(cameraConfiguration[key.key] as Int)
                        // The camera-permission placeholder takes the bottom bar's background
                        // colour as well.
                        cameraView.findViewById<LinearLayout>(R.id.cameraPermissionView)
                                .setBackgroundColor(cameraConfiguration[key.key] as Int)

                    }
                }
                DocumentScannerConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR -> {
                    checkIfValuePresented(key) {
                        val color = cameraConfiguration[key.key] as Int

                        cameraView.findViewById<TextView>(R.id.saveBtn).setTextColor(color)
                        // compoundDrawables always returns four slots, with null for unset sides;
                        // filterNotNull tints only the drawables that exist.
                        cameraView.findViewById<TextView>(R.id.saveBtn)
                                .compoundDrawables
                                .filterNotNull()
                                .forEach {
                                    it.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                                }

                        cameraView.findViewById<TextView>(R.id.cancelBtn).setTextColor(color)

                        // Permission UI
                        cameraView.findViewById<TextView>(R.id.camera_permission_description).setTextColor(color)
                        cameraView.findViewById<Button>(R.id.enableCameraBtn).setTextColor(color)
                        cameraView.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(color)


                    }
                }
                DocumentScannerConfigurationParams.CAMERA_BACKGROUND_COLOR -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<RelativeLayout>(R.id.cameraHolder)
                                .setBackgroundColor(cameraConfiguration[key.key] as Int)
                    }
                }

                DocumentScannerConfigurationParams.MULTI_PAGE_BUTTON_HIDDEN -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<CheckableFrameLayout>(R.id.multiPageBtn)
                                .visibility = if (cameraConfiguration[key.key] as Boolean) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
                }
                DocumentScannerConfigurationParams.FLASH_BUTTON_HIDDEN -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<CheckableFrameLayout>(R.id.flashBtn)
                        .visibility = if (cameraConfiguration[key.key] as Boolean) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
                }
                DocumentScannerConfigurationParams.AUTO_SNAPPING_BUTTON_HIDDEN -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<CheckableFrameLayout>(R.id.autoSnapBtn)
                        .visibility = if (cameraConfiguration[key.key] as Boolean) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
                }
                DocumentScannerConfigurationParams.SHUTTER_BUTTON_HIDDEN -> {
                    checkIfValuePresented(key) {
                        val hidden = cameraConfiguration[key.key] as Boolean
                        // Acts only when the value is true; false leaves the shutter and the
                        // auto-snap button as they were. When hidden, the auto-snap toggle is
                        // removed and auto-snapping is switched on, which leaves capturing to
                        // auto-snapping.
                        if (hidden) {
                            cameraView.setShutterButtonHidden(hidden)
                            cameraView.findViewById<CheckableFrameLayout>(R.id.autoSnapBtn).visibility = View.GONE
                            cameraPresenter.setAutoSnappingEnabled(true)
                        }
                    }
                }

                DocumentScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<TextView>(R.id.cancelBtn)
                        .text = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.PAGE_COUNTER_BUTTON_TITLE -> {
                    checkIfValuePresented(key) {
                        // These strings are stored on CameraView properties rather than set on a
                        // widget here; CameraView decides when each one is shown.
                        cameraView.pageText = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_OK -> {
                    checkIfValuePresented(key) {
                        cameraView.hintDontMove = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_TOO_SMALL -> {
                    checkIfValuePresented(key) {
                        cameraView.hintTooSmall = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_BAD_ANGLES -> {
                    checkIfValuePresented(key) {
                        cameraView.hintBadAngles = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_BAD_ASPECT_RATIO -> {
                    checkIfValuePresented(key) {
                        cameraView.hintBadAspectRatio = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_NOTHING_DETECTED -> {
                    checkIfValuePresented(key) {
                        cameraView.hintNothingDetected = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_TOO_NOISY -> {
                    checkIfValuePresented(key) {
                        cameraView.hintTooNoisy = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_TOO_DARK -> {
                    checkIfValuePresented(key) {
                        cameraView.hintTooDark = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.MULTI_PAGE_BUTTON_TITLE -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<CheckableTextView>(R.id.multi_page_text)
                        .text = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.FLASH_BUTTON_TITLE -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<CheckableTextView>(R.id.flash_text_view)
                        .text = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.AUTO_SNAPPING_BUTTON_TITLE -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<CheckableTextView>(R.id.automatic_text)
                        .text = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<TextView>(R.id.camera_permission_description)
                        .text = cameraConfiguration[key.key] as String
                    }
                }
                DocumentScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                    checkIfValuePresented(key) {
                        cameraView.findViewById<Button>(R.id.enableCameraBtn)
                        .text = cameraConfiguration[key.key] as String
                    }
                }
            }
        }
    }

    /**
     * Returns null when the key is absent and true when it is present, and every caller ignores
     * this result. The block receives that Boolean, not the stored value, so each block reads the
     * map itself. A key present with a null value still runs its block, and the non-null cast in
     * that block then throws.
     */
    private fun checkIfValuePresented(value: DocumentScannerConfigurationParams, block: (configValue: Any) -> Unit): Boolean? {
        val configValue = cameraConfiguration.containsKey(value.key)
        return if (!configValue) {
            null
        } else {
            block.invoke(configValue)
            configValue
        }
    }

    /**
     * Each node pairs a matcher with an action on the bound DocumentScannerActivity. Four nodes
     * match fixed string events through Nodes.anyOf, while closeSnapping matches by event type and
     * passes the event on.
     */
    internal class CameraNavigator : NodeNavigator<DocumentScannerActivity>(
            List.list(
                    cancelSnapping(),
                    cancelSnappingLicenseInvalid(),
                    closeSnapping(),
                    activateCameraPermission(),
                    requestCameraPermission()
            )
    ) {

        companion object {
            private fun cancelSnapping(): NodeNavigator.NavigationNode<DocumentScannerActivity> = Nodes.actionNode(
                    Nodes.anyOf(List.list("NAVIGATE_CANCEL_SNAPPING")),
                    { activity: DocumentScannerActivity -> activity.cancelSnapping() }
            )

            private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<DocumentScannerActivity> = Nodes.actionNode(
                    Nodes.anyOf(List.list("NAVIGATE_CANCEL_LICENSE_INVALID")),
                    { activity: DocumentScannerActivity -> activity.cancelSnappingLicenseInvalid() }
            )

            private fun closeSnapping(): NodeNavigator.NavigationNode<DocumentScannerActivity> = Nodes.actionNode(
                    { event: Any -> event is CameraPresenter.CloseSnapping },
                    { activity: DocumentScannerActivity, event: Any? -> activity.closeSnapping(event as CameraPresenter.CloseSnapping) }
            )

            private fun activateCameraPermission(): NodeNavigator.NavigationNode<DocumentScannerActivity> = Nodes.actionNode(
                    Nodes.anyOf(List.list("NAVIGATE_CAMERA_PERMISSION_SETTINGS")),
                    { activity: DocumentScannerActivity -> activity.openCameraPermissionSettings() }
            )

            private fun requestCameraPermission(): NodeNavigator.NavigationNode<DocumentScannerActivity> = Nodes.actionNode(
                    Nodes.anyOf(List.list("NAVIGATE_REQUEST_CAMERA_PERMISSION")),
                    { activity: DocumentScannerActivity -> activity.requestCameraPermission() }
            )
        }
    }

    /**
     * Only this fragment's camera request code gets a reaction here. The grant results are not
     * read; the presenter rechecks the permission state itself, and other request codes are
     * ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                cameraPresenter.checkCameraPermission()
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity. The permission is requested only when the
     * system says no rationale should be shown, and because the fragment's own requestPermissions
     * is used, the result comes back to onRequestPermissionsResult above.
     */
    fun requestCameraPermission() {
        activity?.let {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
            }
        }
    }
}
