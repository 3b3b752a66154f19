/*
 * Runs the polygon-cropping screen. onCreate builds a Dagger component that injects the presenter,
 * and onCreateView inflates the layout and restyles its views from a string-keyed configuration
 * map given through setConfiguration. The lifecycle ties the presenter to the view: onViewCreated
 * resumes it, or closes the screen when the license check fails, and onDestroyView pauses it. The
 * navigator is bound to the host activity only between onStart and onStop. The private navigator
 * turns presenter results and cancel strings into calls on CroppingActivity.
 */
package io.gallero.sdk.ui.view.edit

import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import fj.data.List

import io.gallero.sdk.R
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.components.DaggerEditPolygonComponent
import io.gallero.sdk.ui.di.components.EditPolygonComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.OrientationMode
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams

import javax.inject.Inject

import net.syvodor.snap.ui.EditPolygonImageView

class EditPolygonFragment : BaseFragment(), Navigable {

    companion object {
        const val TAG = "EditPolygonFragmentTAG"
    }

    /**
     * Filled by editPolygonComponent.inject in onCreate; being lateinit, any use before that
     * throws.
     */
    @Inject lateinit var editPolygonPresenter: EditPolygonPresenter
    /**
     * Created once per fragment instance; because the instance is retained, onStart binds this
     * same navigator to each new activity.
     */
    private val navigator = EditPolygonNavigator()

    private lateinit var editPolygonComponent: EditPolygonComponent

    init {
        // The fragment and its presenter, navigator and configuration map survive activity
        // recreation, so onCreate runs once while onCreateView and onViewCreated run again for
        // each new activity.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component combines the shared SDK UI component with a NavigatorModule wrapping this
        // fragment as the Navigable; inject must follow build before the presenter is touched.
        editPolygonComponent = DaggerEditPolygonComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
        editPolygonComponent.inject(this)
        // The !! throws if the fragment has no context here; the application context outlives any
        // single activity, which matters for a retained fragment.
        galleroSDK = GalleroSDK(context!!.applicationContext)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // fragmentView must be assigned before applyConfiguration, because every configuration
        // branch looks up its views through it.
        fragmentView = inflater.inflate(R.layout.fragment_edit_polygon, container, false)
        // Kept so that onViewCreated can pass this view to the presenter.
        ediPolygonView = fragmentView.findViewById(R.id.polygonView)
        // Runs on every view creation, so a freshly inflated layout gets the styling again; a map
        // set after this point has no effect until the next view is created.
        applyConfiguration()
        return fragmentView
    }

    private fun applyConfiguration() {
        // Branches run only for keys present in the map. Each value is cast to the type its setter
        // needs, so a colour key holding a String instead of an Int throws ClassCastException.
        CroppingConfigurationParams.values().forEach {p ->
            when(p) {
                // Only PORTRAIT and LANDSCAPE change the requested orientation; other modes, or a
                // null activity, leave it as it was.
                CroppingConfigurationParams.ORIENTATION_LOCK_MODE -> checkIfValuePresented(p) {it ->
                    when (editPolygonConfiguration[p.key] as OrientationMode) {
                        OrientationMode.PORTRAIT -> activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        OrientationMode.LANDSCAPE -> activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        else -> {}
                    }
                }
                // The page reaches the presenter here, before onViewCreated resumes it.
                CroppingConfigurationParams.PAGE -> checkIfValuePresented(p) {it -> editPolygonPresenter.setPage(editPolygonConfiguration[p.key] as Page)}
                // The polygon colour, magnetic colour and line width go to the view with id image,
                // not to ediPolygonView.
                CroppingConfigurationParams.POLYGON_COLOR -> checkIfValuePresented(p) {it ->
                    val polygonIV: EditPolygonImageView = fragmentView.findViewById<EditPolygonImageView>(R.id.image)
                    polygonIV.setEdgeColor(editPolygonConfiguration[p.key] as Int)
                }
                CroppingConfigurationParams.POLYGON_COLOR_MAGNETIC -> checkIfValuePresented(p) {it ->
                    val polygonIV: EditPolygonImageView = fragmentView.findViewById<EditPolygonImageView>(R.id.image)
                    polygonIV.setEdgeColorOnLine(editPolygonConfiguration[p.key] as Int)
                }
                CroppingConfigurationParams.POLYGON_LINE_WIDTH -> checkIfValuePresented(p) {it ->
                    val polygonIV: EditPolygonImageView = fragmentView.findViewById<EditPolygonImageView>(R.id.image)
                    polygonIV.setEdgeWidth(editPolygonConfiguration[p.key] as Int)
                }
                CroppingConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(p) {it ->
                    val topBar: RelativeLayout = fragmentView.findViewById<RelativeLayout>(R.id.top_bar)
                    topBar.setBackgroundColor(editPolygonConfiguration[p.key] as Int)
                }
                // One colour is applied to both the cancel and done labels.
                CroppingConfigurationParams.TOP_BAR_BUTTONS_COLOR -> checkIfValuePresented(p) {it ->
                    val cancelButton: TextView = fragmentView.findViewById<TextView>(R.id.cancel)
                    cancelButton.setTextColor(editPolygonConfiguration[p.key] as Int)
                    val doneButton: TextView = fragmentView.findViewById<TextView>(R.id.done)
                    doneButton.setTextColor(editPolygonConfiguration[p.key] as Int)
                }
                CroppingConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR -> checkIfValuePresented(p) {it ->
                    val bottomBar: LinearLayout = fragmentView.findViewById<LinearLayout>(R.id.bottomBar)
                    bottomBar.setBackgroundColor(editPolygonConfiguration[p.key] as Int)
                }
                // One colour tints the spinner and the rotate, reset and detect labels; SRC_IN
                // keeps the drawable's shape and replaces its colour.
                CroppingConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR -> checkIfValuePresented(p) {it ->
                    val progressBar = fragmentView.findViewById<ProgressBar>(R.id.progress)
                    progressBar.getIndeterminateDrawable().setColorFilter(editPolygonConfiguration[p.key] as Int, PorterDuff.Mode.SRC_IN);
                    val rotateLeft: TextView = fragmentView.findViewById<TextView>(R.id.rotate)
                    rotateLeft.setTextColor(editPolygonConfiguration[p.key] as Int)
                    val resetBtn: TextView = fragmentView.findViewById<TextView>(R.id.reset)
                    resetBtn.setTextColor(editPolygonConfiguration[p.key] as Int)
                    val detectBtn: TextView = fragmentView.findViewById<TextView>(R.id.detect)
                    detectBtn.setTextColor(editPolygonConfiguration[p.key] as Int)
                }
                CroppingConfigurationParams.BACKGROUND_COLOR -> checkIfValuePresented(p) {it ->
                    val backgroundLayout: RelativeLayout = fragmentView.findViewById<RelativeLayout>(R.id.backgroundView)
                    backgroundLayout.setBackgroundColor(editPolygonConfiguration[p.key] as Int)
                }
                CroppingConfigurationParams.CANCEL_BUTTON_TITLE -> checkIfValuePresented(p) {it ->
                    val cancelBtn: TextView = fragmentView.findViewById<TextView>(R.id.cancel)
                    cancelBtn.text = editPolygonConfiguration[p.key] as String
                }
                CroppingConfigurationParams.ROTATE_BUTTON_TITLE -> checkIfValuePresented(p) {it ->
                    val rotateBtn: TextView = fragmentView.findViewById<TextView>(R.id.rotate)
                    rotateBtn.text = editPolygonConfiguration[p.key] as String
                }
                CroppingConfigurationParams.ROTATE_BUTTON_HIDDEN -> checkIfValuePresented(p) {it ->
                    val rotateBtn: TextView = fragmentView.findViewById<TextView>(R.id.rotate)
                    // true maps to GONE and false to VISIBLE.
                    rotateBtn.visibility = if (editPolygonConfiguration[p.key] as Boolean) View.GONE else View.VISIBLE
                }
                CroppingConfigurationParams.DETECT_RESET_BUTTON_HIDDEN -> checkIfValuePresented(p) {it ->
                    if (editPolygonConfiguration[p.key] as Boolean) {
                        fragmentView.findViewById<TextView>(R.id.detect).visibility = View.GONE
                        fragmentView.findViewById<TextView>(R.id.detect).isEnabled = false
                        fragmentView.findViewById<TextView>(R.id.reset).visibility = View.GONE
                        fragmentView.findViewById<TextView>(R.id.reset).isEnabled = false
                    } else {
                        val detectBtn: TextView = fragmentView.findViewById<TextView>(R.id.detect)
                        detectBtn.visibility = View.VISIBLE
                        val resetBtn: TextView = fragmentView.findViewById<TextView>(R.id.reset)
                        resetBtn.visibility = View.GONE
                    }
                }
                CroppingConfigurationParams.RESET_BUTTON_TITLE -> checkIfValuePresented(p) {it ->
                    val resetBtn: TextView = fragmentView.findViewById<TextView>(R.id.reset)
                    resetBtn.text = editPolygonConfiguration[p.key] as String
                }
                CroppingConfigurationParams.DETECT_BUTTON_TITLE -> checkIfValuePresented(p) {it ->
                    val detectBtn: TextView = fragmentView.findViewById(R.id.detect)
                    detectBtn.text = editPolygonConfiguration[p.key] as String
                }
                CroppingConfigurationParams.DONE_BUTTON_TITLE -> checkIfValuePresented(p) {it ->
                    val doneBtn: TextView = fragmentView.findViewById(R.id.done)
                    doneBtn.text = editPolygonConfiguration[p.key] as String
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // From here until onStop, navigation results are delivered to the current activity.
        navigator.bind(activity)
    }

    override fun onStop() {
        // Unbinding before super.onStop drops the activity reference while the activity stops;
        // onStart binds the navigator again.
        navigator.unbind()
        super.onStop()
    }

    /**
     * Runs block and returns true only when the key exists, and otherwise returns null. The block
     * receives the Boolean flag, not the stored value, which is why each branch reads the map
     * itself; callers ignore the result.
     */
    private fun checkIfValuePresented(value: CroppingConfigurationParams, block: (paramValue: Any) -> Unit): Boolean? {
        val isPresent = editPolygonConfiguration.containsKey(value.key)
        return if (isPresent) {
            block(isPresent)
            isPresent
        }
        else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Checked on every view creation. On failure the host is cast to CroppingActivity, which
        // throws for any other host, and the presenter is not resumed.
        if (galleroSDK.isLicenseValid.not()) {
            (activity as CroppingActivity).closeEditLicenseInvalid()
        } else {
            editPolygonPresenter.resume(ediPolygonView)
        }
    }

    override fun getNavigator(): Navigator {
        // Returns the same instance that onStart binds and onStop unbinds.
        return navigator
    }

    override fun onDestroyView() {
        // Pairs with resume in onViewCreated, but it also runs when the license failure path
        // skipped resume.
        editPolygonPresenter.pause()
        super.onDestroyView()
    }

    fun setConfiguration(map: Map<String, Any>) {
        // Stores the caller's map as it is; its values take effect at the next onCreateView, not
        // at once.
        this.editPolygonConfiguration = map
    }

    private lateinit var fragmentView: View
    private lateinit var galleroSDK: GalleroSDK
    private lateinit var ediPolygonView: EditPolygonView
    /**
     * The empty default has no keys, so every branch is skipped and the layout's own values stay.
     */
    private var editPolygonConfiguration: Map<String, Any> = HashMap<String, Any>()
    private class EditPolygonNavigator
        : NodeNavigator<CroppingActivity>(List.list(closeEditing(), cancelEditingLicenseInvalid(), cancel()))
    {
        companion object {
            /**
             * Matches any FinishEdit object and passes it on to CroppingActivity.closeEdit.
             */
            private fun closeEditing(): NodeNavigator.NavigationNode<CroppingActivity> =
                    Nodes.actionNode({ any -> any is EditPolygonPresenter.FinishEdit},
                            { activity, data ->  activity.closeEdit(data as EditPolygonPresenter.FinishEdit)})

            /**
             * Matches only the literal string CANCEL_LICENSE_INVALID and ignores the data when
             * closing.
             */
            private fun cancelEditingLicenseInvalid(): NodeNavigator.NavigationNode<CroppingActivity> =
                    Nodes.actionNode(Nodes.anyOf(List.list<Any>("CANCEL_LICENSE_INVALID")),
                            { activity, data ->  activity.closeEditLicenseInvalid()})

            /**
             * Matches only the literal string CANCEL and finishes the activity directly.
             */
            private fun cancel(): NodeNavigator.NavigationNode<CroppingActivity> =
                    Nodes.actionNode(Nodes.anyOf(List.list<Any>("CANCEL")),
                            { activity, data ->  activity.finish()})
        }
    }
}
