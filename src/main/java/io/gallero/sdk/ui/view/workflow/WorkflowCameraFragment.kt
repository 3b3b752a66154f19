/*
 * Runs the camera screen of a document-scanning workflow. In onCreate it builds a Dagger component
 * from customWorkflowScanners and the two acceptance scores in cameraConfiguration, then injects
 * the presenter, scanner factory and permission use case. onCreateView inflates the layout, gives
 * the factory to the camera view, pushes every configured value onto the presenter and child
 * views, and hands the workflow to the presenter. onStart and onStop pair up: they create and
 * release the beep player, bind and unbind the navigator, and resume and pause the presenter.
 * CameraNavigator turns navigation states into actions on the hosting WorkflowScannerActivity,
 * some of which find this fragment again by TAG. For that reason, setConfiguration,
 * customWorkflowScanners and workflow must all be set before the fragment is created.
 */
package io.gallero.sdk.ui.view.workflow

import android.Manifest
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import fj.data.List

import io.gallero.sdk.R
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.di.components.DaggerWorkflowCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.components.WorkflowCameraComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.di.modules.WorkflowModule
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.entity.workflow.WorkflowScanner
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.entity.workflow.WorkflowStep
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams.ACCEPTED_ANGLE_SCORE
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams.ACCEPTED_SIZE_SCORE
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams.HINT_BACKGROUND_COLOR
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams.HINT_CORNER_RADIUS
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR
import io.gallero.sdk.ui.view.camera.configuration.WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

import net.syvodor.snap.camera.CameraPreviewMode

/**
 * Camera fragment that also acts as a Navigable, so the navigator returned by getNavigator
 * receives the navigation states that drive the host activity.
 */
class WorkflowCameraFragment : BaseFragment(), Navigable {

    companion object {
        /**
         * Used as the log tag and as the fragment tag. The navigator nodes look this fragment up
         * with it, so the host must add the fragment under this tag or those nodes fail.
         */
        const val TAG = "CameraFragmentTAG"
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        const val PERMISSIONS_REQUEST_CAMERA: Int = 2727
    }

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * Read in onCreate when the WorkflowModule is built, so it must be assigned before the
     * fragment is created. Otherwise the lateinit access throws.
     */
    internal lateinit var customWorkflowScanners: HashMap<Class<out WorkflowStep>, Class<out WorkflowScanner>>

    @Inject
    lateinit var workflowCameraPresenter: WorkflowCameraPresenter

    @Inject
    lateinit var workflowScannersFactory: WorkflowScannersFactory

    /**
     * Non-null only between onStart and onStop, and only while the success beep is enabled.
     */
    private var madiaPlayer: MediaPlayer? = null

    /**
     * Must be set before onCreateView, which hands it to the presenter. The finishWorkflow
     * navigation node also reads it back.
     */
    internal lateinit var workflow: Workflow

    /**
     * Assigned in onCreateView. Every child view that applyConfiguration styles is looked up
     * through this view, so configuration can only be applied after inflation.
     */
    lateinit var workflowCameraView: WorkflowCameraView

    /**
     * Created once per fragment instance. Because the instance is retained, the same navigator is
     * rebound to each new activity in onStart.
     */
    private val cameraNavigator: CameraNavigator = CameraNavigator()

    private lateinit var workflowCameraComponent: WorkflowCameraComponent

    /**
     * Empty by default. With no configuration the WorkflowModule gets null scores and most
     * branches of applyConfiguration do nothing; only the top-bar button branch still runs, using
     * resource colors.
     */
    private var cameraConfiguration: Map<String, Any> = hashMapOf()

    /**
     * Can change only in applyConfiguration, which runs in onCreateView before onStart. onStart
     * and onStop therefore see the final value and stay symmetric about creating and releasing the
     * player.
     */
    private var playSuccessBeep = true


    override fun getNavigator(): Navigator = cameraNavigator

    /**
     * With a retained instance, the fields survive activity recreation. onCreate is not repeated
     * on a configuration change, so the component is built once, while onCreateView and
     * applyConfiguration run again for each new view.
     */
    init {
        // Retain this fragment across configuration changes
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The scores are cast as Double?. A missing key yields null, but a value of another
        // numeric type, such as a Float, throws ClassCastException here.
        workflowCameraComponent = DaggerWorkflowCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .workflowModule(WorkflowModule(
                        customWorkflowScanners,
                        cameraConfiguration[ACCEPTED_ANGLE_SCORE.key] as Double?,
                        cameraConfiguration[ACCEPTED_SIZE_SCORE.key] as Double?)
                ).navigatorModule(NavigatorModule(this))
                .build()
        // Injection has to happen before onCreateView and onStart, which use the injected
        // presenter, factory and use case.
        workflowCameraComponent.inject(this)

        // Reset the camera view state
        IWorkflowCameraView.State.reset()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the activity's inflater rather than the one passed in. The !! throws if
        // the fragment is not attached to an activity.
        val view = activity?.layoutInflater?.inflate(R.layout.fragment_workflow_camera, container, false)!!

        workflowCameraView = view.findViewById(R.id.workflowCameraView)
        workflowCameraView.workflowScannersFactory = workflowScannersFactory

        // Apply the view configuration
        applyConfiguration()
        // The workflow is assigned after applyConfiguration, so the presenter setters called there
        // run before the presenter has a workflow.
        workflowCameraPresenter.workflow = workflow

        return view
    }

    override fun onStart() {
        super.onStart()
        if (playSuccessBeep) {
            // The player is built fresh on each start because onStop releases it.
            madiaPlayer = MediaPlayer.create(context, R.raw.bleep)
        }
        // Binding gives the navigator the current activity, so states the presenter emits during
        // resume can already act on it.
        cameraNavigator.bind(activity)
        // The permission use case is handed over on every start, before resume, which may use it.
        workflowCameraPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        workflowCameraPresenter.resume(workflowCameraView)
    }

    /**
     * Invoked by the NAVIGATE_PLAY_BEEP node. It does nothing while the player is null, for
     * example when the beep is disabled or the fragment is stopped.
     */
    fun playBeep() {
        if (playSuccessBeep) {
            madiaPlayer?.start()
        }
    }

    /**
     * The host forwards back presses here, so cancelling goes through the presenter instead of the
     * activity closing directly.
     */
    fun onBackPressed() {
        workflowCameraPresenter.onCancelClicked()
    }

    override fun onStop() {
        super.onStop()
        if (playSuccessBeep) {
            // The player is released and nulled so that a late playBeep call after stop does not
            // touch a released player.
            madiaPlayer?.release()
            madiaPlayer = null
        }
        // The presenter is paused before the navigator is unbound, so anything it emits while
        // pausing can still reach the activity.
        workflowCameraPresenter.pause()
        cameraNavigator.unbind()
    }

    /**
     * Replaces the whole map rather than merging into it. Call it before the fragment is created
     * so that both the WorkflowModule scores and the view settings see it.
     */
    fun setConfiguration(map: Map<String, Any>) {
        cameraConfiguration = map
    }

    /**
     * Walks every parameter and applies only those whose key is in the map. Each value is cast to
     * the type the setter expects, so a value of the wrong type throws ClassCastException while
     * the view is being created.
     */
    private fun applyConfiguration() {
        for (param in WorkflowScannerConfigurationParams.values()) {
            when (param) {
                WorkflowScannerConfigurationParams.FLASH_ENABLED -> {
                    // Flash, image scale, size limit and cleanup settings go to the presenter; the
                    // branches that follow mostly style child views of workflowCameraView.
                    checkIfValuePresented(param) { workflowCameraPresenter.setFlashEnabled(cameraConfiguration[param.key] as Boolean) }
                }
                WorkflowScannerConfigurationParams.AUTO_SNAPPING_SENSITIVITY -> {
                    checkIfValuePresented(param) { workflowCameraView.setAutosnappingSensitivity(cameraConfiguration[param.key] as Float) }
                }
                WorkflowScannerConfigurationParams.CAMERA_PREVIEW_MODE -> {
                    checkIfValuePresented(param) { workflowCameraView.setCameraPreviewMode(cameraConfiguration[param.key] as CameraPreviewMode) }
                }
                WorkflowScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                    checkIfValuePresented(param) { workflowCameraView.setCameraOrientationMode(cameraConfiguration[param.key] as CameraOrientationMode) }
                }
                WorkflowScannerConfigurationParams.IGNORE_BAD_ASPECT_RATIO -> {
                    checkIfValuePresented(param) { workflowCameraView.setIgnoreBadAspectRatio(cameraConfiguration[param.key] as Boolean) }
                }
                WorkflowScannerConfigurationParams.IMAGE_SCALE -> {
                    checkIfValuePresented(param) { workflowCameraPresenter.setImageScale(cameraConfiguration[param.key] as Float) }
                }
                WorkflowScannerConfigurationParams.DOCUMENT_IMAGE_SIZE_LIMIT -> {
                    checkIfValuePresented(param) {
                        workflowCameraPresenter.setDocumentImageSizeLimit(cameraConfiguration[param.key] as PageStorageProcessor.Configuration.Size)
                    }
                }
                WorkflowScannerConfigurationParams.SUCCESS_BEEP_ENABLED -> {
                    // Setting this here, before onStart, decides whether a MediaPlayer is created
                    // at all.
                    checkIfValuePresented(param) { playSuccessBeep = cameraConfiguration[param.key] as Boolean }
                }
                WorkflowScannerConfigurationParams.CLEANUP_ON_CANCEL -> {
                    checkIfValuePresented(param) { workflowCameraPresenter.setCleanupOnCancel(cameraConfiguration[param.key] as Boolean) }
                }
                WorkflowScannerConfigurationParams.POLYGON_COLOR -> {
                    checkIfValuePresented(param) {
                        val workflowPolygonView: WorkflowPolygonView = workflowCameraView.findViewById(R.id.polygonView)
                        workflowPolygonView.setStrokeColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.POLYGON_COLOR_OK -> {
                    checkIfValuePresented(param) {
                        // Progress drawable color
                        val progressView: ProgressBar = workflowCameraView.findViewById(R.id.progressView)
                        // SRC_IN replaces the spinner's own colors with the OK color while keeping
                        // its shape.
                        progressView.indeterminateDrawable.setColorFilter(cameraConfiguration[param.key] as Int, PorterDuff.Mode.SRC_IN)

                        // Polygon color
                        val workflowPolygonView: WorkflowPolygonView = workflowCameraView.findViewById(R.id.polygonView)
                        workflowPolygonView.setStrokeColorOK(cameraConfiguration[param.key] as Int)
                    }
                }

                WorkflowScannerConfigurationParams.POLYGON_LINE_WIDTH -> {
                    checkIfValuePresented(param) {
                        val workflowPolygonView: WorkflowPolygonView = workflowCameraView.findViewById(R.id.polygonView)
                        workflowPolygonView.setStrokeWidth(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.POLYGON_BACKGROUND_COLOR -> {
                    checkIfValuePresented(param) {
                        val workflowPolygonView: WorkflowPolygonView = workflowCameraView.findViewById(R.id.polygonView)
                        workflowPolygonView.setFillColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.POLYGON_BACKGROUND_COLOR_OK -> {
                    checkIfValuePresented(param) {
                        val workflowPolygonView: WorkflowPolygonView = workflowCameraView.findViewById(R.id.polygonView)
                        workflowPolygonView.setFillColorOK(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.SHUTTER_BUTTON_AUTO_OUTER_COLOR -> {
                    checkIfValuePresented(param) {
                        val shutterBtn: ShutterButton = workflowCameraView.findViewById(R.id.shutterBtn)
                        shutterBtn.setShutterButtonAutoOuterColor(cameraConfiguration[param.key] as Int)
                    }

                }
                WorkflowScannerConfigurationParams.SHUTTER_BUTTON_AUTO_INNER_COLOR -> {
                    checkIfValuePresented(param) {
                        val shutterBtn: ShutterButton = workflowCameraView.findViewById(R.id.shutterBtn)
                        shutterBtn.setShutterButtonAutoInnerColor(cameraConfiguration[param.key] as Int)
                    }

                }
                WorkflowScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_OUTER_COLOR -> {
                    checkIfValuePresented(param) {
                        val shutterBtn: ShutterButton = workflowCameraView.findViewById(R.id.shutterBtn)
                        shutterBtn.setShutterButtonManualOuterColor(cameraConfiguration[param.key] as Int)
                    }

                }
                WorkflowScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_INNER_COLOR -> {
                    checkIfValuePresented(param) {
                        val shutterBtn: ShutterButton = workflowCameraView.findViewById(R.id.shutterBtn)
                        shutterBtn.setShutterButtonManualInnerColor(cameraConfiguration[param.key] as Int)
                    }

                }
                WorkflowScannerConfigurationParams.FINDER_LINE_COLOR -> {
                    checkIfValuePresented(param) {
                        val finderOverlayView: WorkflowFinderOverlayView = workflowCameraView.findViewById(R.id.finder_overlay)
                        finderOverlayView.setStrokeColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.FINDER_BACKGROUND_COLOR -> {
                    checkIfValuePresented(param) {
                        val finderOverlayView: WorkflowFinderOverlayView = workflowCameraView.findViewById(R.id.finder_overlay)
                        finderOverlayView.setOverlayColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.TITLE_TEXT_COLOR -> {
                    checkIfValuePresented(param) {
                        val title: TextView = workflowCameraView.findViewById(R.id.finder_title)
                        title.setTextColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.MESSAGE_TEXT_COLOR -> {
                    checkIfValuePresented(param) {
                        val message: TextView = workflowCameraView.findViewById(R.id.finder_message)
                        message.setTextColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.USER_GUIDANCE_BACKGROUND_COLOR -> {
                    checkIfValuePresented(param) {
                        val hint: TextView = workflowCameraView.findViewById(R.id.hint)
                        val background: GradientDrawable = hint.background as GradientDrawable
                        // The same color is passed twice, so the gradient is a single solid fill.
                        // mutate() is called first so that other views sharing the drawable from
                        // the layout resources are not recolored.
                        val colorDict: IntArray = intArrayOf(cameraConfiguration[param.key] as Int, cameraConfiguration[param.key] as Int)
                        // If HINT_BACKGROUND_COLOR or HINT_CORNER_RADIUS is also set, that branch
                        // replaces the hint background entirely. Which result remains depends on
                        // the enum order.
                        val newBackground = background.mutate() as GradientDrawable
                        newBackground.setColors(colorDict)
                    }
                }
                WorkflowScannerConfigurationParams.USER_GUIDANCE_TEXT_COLOR -> {
                    checkIfValuePresented(param) {
                        val hint: TextView = workflowCameraView.findViewById(R.id.hint)
                        hint.setTextColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(param) {
                        val cameraTopToolBar: Toolbar = workflowCameraView.findViewById(R.id.cameraTopToolbar)
                        cameraTopToolBar.setBackgroundColor(cameraConfiguration[param.key] as Int)
                        // The permission screen reuses the top-bar background color so that both
                        // surfaces match.
                        val permissionLayout: LinearLayout = workflowCameraView.findViewById(R.id.cameraPermissionView)
                        permissionLayout.setBackgroundColor(cameraConfiguration[param.key] as Int)
                    }
                }
                // This branch has no presence check, so it runs for both enum values on every
                // pass, even with an empty map, and reapplies the same colors each time. A key
                // that is missing falls back to the matching color resource.
                WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR,
                WorkflowScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {

                    val colorActive = if (cameraConfiguration.containsKey(TOP_BAR_BUTTONS_ACTIVE_COLOR.key))
                        cameraConfiguration[TOP_BAR_BUTTONS_ACTIVE_COLOR.key] as Int
                    else ContextCompat.getColor(context!!, R.color.colorAccent)

                    val colorInactive = if (cameraConfiguration.containsKey(TOP_BAR_BUTTONS_INACTIVE_COLOR.key))
                        cameraConfiguration[TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    else ContextCompat.getColor(context!!, R.color.camera_tool_button_color_inactive)

                    // ColorStateList uses the first state set that matches. A pressed button gets
                    // the active color, a checked one also gets the active color, and an
                    // unchecked, unpressed one gets the inactive color. So the flash icon shows
                    // the active color while the flash is on.
                    val cbStates = ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
                            intArrayOf(colorActive, colorActive, colorInactive)
                    )

                    val flashIcon: CheckableImageButton = workflowCameraView.findViewById(R.id.flash_icon)
                    flashIcon.setColorFilter(cbStates)

                    // Controls that have no checked state, such as the cancel text, the permission
                    // text, the enable button and the permission icon, always take the active
                    // color.
                    val cancelBtn: TextView = workflowCameraView.findViewById(R.id.cancelBtn)
                    cancelBtn.setTextColor(colorActive)
                    val cameraPermissionDescription: TextView = workflowCameraView.findViewById(R.id.camera_permission_description)
                    cameraPermissionDescription.setTextColor(colorActive)

                    val enableCameraBtn: Button = workflowCameraView.findViewById(R.id.enableCameraBtn)
                    enableCameraBtn.setTextColor(colorActive)
                    val cameraPermissionIcon: ImageView = workflowCameraView.findViewById(R.id.camera_permission_icon)
                    cameraPermissionIcon.setColorFilter(colorActive)
                }
                WorkflowScannerConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(param) {
                        val infoBottomBar: LinearLayout = workflowCameraView.findViewById(R.id.info_bottom_bar)
                        infoBottomBar.setBackgroundColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.CAMERA_BACKGROUND_COLOR -> {
                    checkIfValuePresented(param) {
                        val cameraHolder: ConstraintLayout = workflowCameraView.findViewById(R.id.cameraHolder)
                        cameraHolder.setBackgroundColor(cameraConfiguration[param.key] as Int)
                    }
                }
                WorkflowScannerConfigurationParams.FLASH_BUTTON_HIDDEN -> {
                    checkIfValuePresented(param) {
                        val flashBtn: CheckableFrameLayout = workflowCameraView.findViewById(R.id.flashBtn)
                        // True hides the flash button with GONE, which also removes it from the
                        // layout; false makes it visible.
                        flashBtn.visibility = if (cameraConfiguration[param.key] as Boolean) View.GONE else View.VISIBLE
                    }
                }
                WorkflowScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                    checkIfValuePresented(param) {
                        val cancelBtn: TextView = workflowCameraView.findViewById(R.id.cancelBtn)
                        cancelBtn.text = cameraConfiguration[param.key] as String
                    }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_OK -> {
                    // The hint strings are stored on the camera view, which shows them as
                    // detection feedback; nothing is displayed immediately.
                    checkIfValuePresented(param) { workflowCameraView.hintDontMove = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_TOO_SMALL -> {
                    checkIfValuePresented(param) { workflowCameraView.hintTooSmall = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_BAD_ANGLES -> {
                    checkIfValuePresented(param) { workflowCameraView.hintBadAngles = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_BAD_ASPECT_RATIO -> {
                    checkIfValuePresented(param) { workflowCameraView.hintBadAspectRatio = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_OFF_CENTER -> {
                    checkIfValuePresented(param) { workflowCameraView.hintOffCenter = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_NOTHING_DETECTED -> {
                    checkIfValuePresented(param) { workflowCameraView.hintNothingDetected = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_TOO_NOISY -> {
                    checkIfValuePresented(param) { workflowCameraView.hintTooNoisy = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.TEXT_HINT_TOO_DARK -> {
                    checkIfValuePresented(param) { workflowCameraView.hintTooDark = cameraConfiguration[param.key] as String }
                }
                WorkflowScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                    checkIfValuePresented(param) {
                        val enableCameraDescription: TextView = workflowCameraView.findViewById(R.id.camera_permission_description)
                        enableCameraDescription.text = cameraConfiguration[param.key] as String
                    }
                }
                WorkflowScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                    checkIfValuePresented(param) {
                        val enableCameraBtn: Button = workflowCameraView.findViewById(R.id.enableCameraBtn)
                        enableCameraBtn.text = cameraConfiguration[param.key] as String
                    }
                }
                WorkflowScannerConfigurationParams.HINT_BACKGROUND_COLOR,
                WorkflowScannerConfigurationParams.HINT_CORNER_RADIUS -> {
                    // Runs once for each of the two keys that is present and builds the same
                    // drawable each time. If only the radius is given, for example 12, the hint
                    // gets 12-pixel corners and the default color resource.
                    checkIfValuePresented(param) {
                        val cornerRadius = if (cameraConfiguration.containsKey(HINT_CORNER_RADIUS.key))
                            // The configured radius is used directly as pixels. The fallback comes
                            // from a dimension resource already converted to pixels.
                            cameraConfiguration[HINT_CORNER_RADIUS.key] as Int
                        else this.context!!.resources
                                .getDimensionPixelSize(R.dimen.default_hint_corner_radius)

                        val color = if (cameraConfiguration.containsKey(HINT_BACKGROUND_COLOR.key))
                            cameraConfiguration[HINT_BACKGROUND_COLOR.key] as Int
                        else ContextCompat.getColor(this.context!!,
                                R.color.workflow_camera_hint_bg)

                        // A new drawable is built instead of mutating the layout one, so any
                        // user-guidance background color set earlier is replaced.
                        val hintBackground = GradientDrawable()
                        hintBackground.shape = GradientDrawable.RECTANGLE
                        hintBackground.cornerRadius = cornerRadius.toFloat()
                        hintBackground.setColor(color)

                        // View.setBackground exists only from API 16, so older devices take the
                        // deprecated setter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            val hintView: TextView = workflowCameraView.findViewById(R.id.hint)
                            hintView.background = hintBackground
                        } else {
                            val hintView: TextView = workflowCameraView.findViewById(R.id.hint)
                            @Suppress("Deprecation")
                            hintView.setBackgroundDrawable(hintBackground)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Runs the block only when the map contains the key and returns true in that case, null
     * otherwise. A key mapped to null still counts as present, so the cast inside the block then
     * throws.
     */
    private fun checkIfValuePresented(value: WorkflowScannerConfigurationParams, block: (Any) -> Unit): Boolean? =
            if (cameraConfiguration.containsKey(value.key)) {
                block.invoke(true)
                true
            } else {
                null
            }

    /**
     * Only the camera request code is handled. Whatever the grant results are, the presenter
     * re-checks the permission itself and updates the view.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // Any other request code is ignored here.
                workflowCameraPresenter.checkCameraPermission()
            }
        }
    }

    /**
     * The system dialog is requested only when the fragment is attached and no rationale should be
     * shown. In the rationale case this method does nothing, and the result otherwise arrives in
     * onRequestPermissionsResult.
     */
    fun requestCameraPermission() {
        if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA)) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    /**
     * Each node pairs a test on a navigation state with an action on WorkflowScannerActivity. The
     * string states come from whatever the presenter emits through the bound navigator.
     */
    private class CameraNavigator : NodeNavigator<WorkflowScannerActivity>(List.list(
            cancelSnapping(),
            cancelSnappingLicenseInvalid(),
            finishWorkflow(),
            playBeep(),
            activateCameraPermission(),
            requestCameraPermission()
    )) {

        companion object {

            private fun cancelSnapping(): NodeNavigator.NavigationNode<WorkflowScannerActivity> {
                // Ends the scanner activity through its finish(Boolean) overload, passing false.
                return Nodes.actionNode(Nodes.anyOf(List.list<Any>("NAVIGATE_CANCEL_SNAPPING"))) { activity -> activity.finish(false) }
            }

            private fun playBeep(): NodeNavigator.NavigationNode<WorkflowScannerActivity> {
                // The hard cast throws if no WorkflowCameraFragment is registered under TAG.
                return Nodes.actionNode(Nodes.anyOf(List.list<Any>("NAVIGATE_PLAY_BEEP"))) { activity -> (activity.supportFragmentManager.findFragmentByTag(TAG) as WorkflowCameraFragment).playBeep() }
            }

            private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<WorkflowScannerActivity> {
                // Handles the license-invalid cancel state by letting the activity finish with
                // that outcome.
                return Nodes.actionNode(Nodes.anyOf(List.list<Any>("NAVIGATE_CANCEL_LICENSE_INVALID"))) { activity -> activity.finishWithLicenseInvalid() }
            }

            private fun finishWorkflow(): NodeNavigator.NavigationNode<WorkflowScannerActivity> {
                // Matches either the plain string state or any
                // WorkflowCameraPresenter.FinishWorkflow instance, so the presenter can signal
                // completion in both forms.
                return Nodes.actionNode({ state ->
                    when (state) {
                        "NAVIGATE_FINISH_WORKFLOW", is WorkflowCameraPresenter.FinishWorkflow -> true
                        else -> false
                    }
                }, { activity: WorkflowScannerActivity ->
                    val fm: FragmentManager = activity.supportFragmentManager
                    // A safe cast is used here, so a missing fragment is logged below instead of
                    // crashing, and the workflow is not finished in that case.
                    val cameraFragment = fm.findFragmentByTag(TAG) as? WorkflowCameraFragment

                    if (cameraFragment != null) {
                        // The activity receives the same workflow object that was assigned to this
                        // fragment before creation.
                        activity.finishWorkflow(cameraFragment.workflow)
                    } else {
                        Log.e(TAG, "CameraFragment is null during finishing the workflow!")
                    }
                })
            }

            private fun activateCameraPermission(): NodeNavigator.NavigationNode<WorkflowScannerActivity> {
                // Sends the user to the app settings, where a camera permission that can no longer
                // be requested can be enabled.
                return Nodes.actionNode(Nodes.anyOf(List.list<Any>("NAVIGATE_CAMERA_PERMISSION_SETTINGS"))) { activity -> activity.openAppSettings() }
            }

            private fun requestCameraPermission(): NodeNavigator.NavigationNode<WorkflowScannerActivity> {
                // The hard cast throws if the fragment is not found under TAG. When it is found,
                // the request goes through the fragment so that the result is delivered to its
                // onRequestPermissionsResult.
                return Nodes.actionNode(Nodes.anyOf(List.list<Any>("NAVIGATE_REQUEST_CAMERA_PERMISSION"))) { activity ->
                    val fragment = activity.supportFragmentManager.findFragmentByTag(WorkflowCameraFragment.TAG) as WorkflowCameraFragment
                    fragment.requestCameraPermission()
                }
            }
        }
    }
}
