// Stand-in for the view accessors the kotlin-android-extensions plugin generated for the layout
// workflow_camera_view (the plugin no longer exists).
package kotlinx.android.synthetic.main.workflow_camera_view.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import io.gallero.sdk.R
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.view.workflow.WorkflowFinderOverlayView
import io.gallero.sdk.ui.view.workflow.WorkflowPolygonView
import net.syvodor.snap.camera.GalleroCameraView

val View.galleroCameraView: GalleroCameraView get() = findViewById(R.id.galleroCameraView)
val View.polygonView: WorkflowPolygonView get() = findViewById(R.id.polygonView)
val View.finder_overlay: WorkflowFinderOverlayView get() = findViewById(R.id.finder_overlay)
val View.finder_title: TextView get() = findViewById(R.id.finder_title)
val View.finder_message: TextView get() = findViewById(R.id.finder_message)
val View.hint: TextView get() = findViewById(R.id.hint)
val View.flashBtn: CheckableFrameLayout get() = findViewById(R.id.flashBtn)
val View.shutterBtn: ShutterButton get() = findViewById(R.id.shutterBtn)
val View.progressView: ProgressBar get() = findViewById(R.id.progressView)
val View.cameraPermissionView: LinearLayout get() = findViewById(R.id.cameraPermissionView)
val View.enableCameraBtn: Button get() = findViewById(R.id.enableCameraBtn)
val View.cancelBtn: TextView get() = findViewById(R.id.cancelBtn)
