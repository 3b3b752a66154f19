// Stand-in for the view accessors the kotlin-android-extensions plugin generated for the layout
// mrz_camera_view (the plugin no longer exists).
package kotlinx.android.synthetic.main.mrz_camera_view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.gallero.sdk.R
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import net.syvodor.snap.camera.GalleroCameraView

val View.galleroCameraView: GalleroCameraView get() = findViewById(R.id.galleroCameraView)
val View.flashBtn: CheckableFrameLayout get() = findViewById(R.id.flashBtn)
val View.enableCameraBtn: Button get() = findViewById(R.id.enableCameraBtn)
val View.cameraPermissionView: LinearLayout get() = findViewById(R.id.cameraPermissionView)
val View.cancelBtn: TextView get() = findViewById(R.id.cancelBtn)
