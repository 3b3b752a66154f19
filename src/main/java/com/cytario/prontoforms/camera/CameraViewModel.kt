/*
 * Holds the camera screen's state as LiveData: captured paths, capture settings, last error,
 * preview, flash mode and a done event. When a picture is taken, setImage stores it on an IO
 * coroutine, either in InMemoryImageStore or as a file in the configured directory. It then
 * switches to the main thread to append a PathHolder and, in the single-capture modes, finish the
 * activity. setCameraResult returns the collected paths to the caller in a result Intent. Capture
 * settings must be set before setImage or generateFilename runs, since both read them with a
 * non-null assertion. Setters use value and so must be called on the main thread.
 */
package com.cytario.prontoforms.camera

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvonex.android.cameraviewex.Image
import com.cytario.prontoforms.camera.interfaces.ImageDecrypter
import com.cytario.prontoforms.common.extensions.isInMemory
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.common.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.event.Level

class CameraViewModel : ViewModel() {

    companion object {
        const val CAPTURED_FILE_PATHS = "prontoforms.intent.extra.CAPTURED_FILE_PATHS"
    }

    var imageDecrypter: ImageDecrypter? = null
    val filePaths = MutableLiveData<MutableList<PathHolder>>()
    val captureConfigs = MutableLiveData<CaptureConfigs>()
    val exception = MutableLiveData<Throwable>()
    val preview = MutableLiveData<Int>()
    val flashMode = MutableLiveData<Int>()
    /**
     * Kept private so only done() can fire the event, while observers subscribe through onDone().
     */
    private val done = MutableLiveData<Unit>()

    fun onDone(): MutableLiveData<Unit> {
        return done
    }

    fun done() {
        done.value = Unit
    }

    fun setCaptureConfigs(captureConfigs: CaptureConfigs?) {
        this.captureConfigs.value = captureConfigs
    }

    fun setException(exception: Throwable?) {
        this.exception.value = exception
    }

    fun setPreview(preview: Int?) {
        this.preview.value = preview
    }

    fun setFilePaths(filePaths: ArrayList<PathHolder>?) {
        this.filePaths.value = filePaths
    }

    fun setFlashMode(mode: Int?) {
        flashMode.value = mode
    }

    /**
     * Cycles the flash mode: 0 -> 1 -> 3 -> 0, starting at 3 when unset
     */
    fun setNextFlashMode() {
        // Any value outside 0, 1 and 3 matches no branch and stays unchanged.
        if (flashMode.value == null)
            setFlashMode(3)
        else {
            when (flashMode.value) {
                1 -> setFlashMode(3)
                3 -> setFlashMode(0)
                0 -> setFlashMode(1)
            }
        }
    }

    /**
     * Event handler that will save photo asynchronously and then add it to the captured file paths
     *
     * @param image The captured image, whose data is written to disk or kept in memory
     */

    fun setImage(activity: Activity, image: Image) {
        CoroutineScope(Dispatchers.IO).launch {
            val captureConfigs = this@CameraViewModel.captureConfigs.value!!
            val folderPath = captureConfigs.directoryPath
            val fileName = generateFilename()

            try {
                // The activity decides whether photos stay in memory or are written to disk.
                val isInMemory = activity.isInMemory()
                var photoPath: String
                if (isInMemory) {
                    // In memory mode this path is only a key into the image store; no file is
                    // created.
                    photoPath = "$folderPath/$fileName"
                    InMemoryImageStore.INSTANCE.putImage(image, photoPath)
                } else {
                    // using java.io.File for file IO
                    val photoFile = File(
                            File(folderPath), // parent folder
                            fileName// file path relative to parent folder
                    )
                    photoPath = photoFile.path
                    // use closes the stream even when the write throws.
                    FileOutputStream(photoPath).use { file -> file.write(image.data) }
                }
                // addPhoto and finishIfSingleCapture set LiveData values, which is only allowed on
                // the main thread.
                withContext(Dispatchers.Main) {
                    addPhoto(PathHolder(photoPath, false, isInMemory))
                    finishIfSingleCapture(activity)
                }
            } catch (e: IOException) {
                LogUtils.log(CameraViewModel::class.java, Level.WARN, "Error writing camera image", e)
                exception.postValue(e)
            }
        }
    }

    fun setCameraResult(activity: Activity, resultCode: Int) {
        when (resultCode) {
            // A cancelled result carries no data Intent.
            Activity.RESULT_CANCELED -> activity.setResult(resultCode)
            Activity.RESULT_OK -> {
                val data = Intent()
                // If no photo was ever added, the extra is stored as null.
                data.putParcelableArrayListExtra(
                        CAPTURED_FILE_PATHS,
                        filePaths.value as ArrayList<PathHolder>?)
                activity.setResult(resultCode, data)
            }
        }
        // The activity finishes for every result code, including codes that neither branch
        // handles.
        activity.finish()
    }

    fun addAttachments(attachments: ArrayList<PathHolder>?) {
        // A missing list is replaced by a fresh one; otherwise the same list is extended and
        // assigned back, so observers still receive a change.
        val filePaths = if (this.filePaths.value == null) ArrayList<PathHolder>() else this.filePaths.value
        // attachments must not be null.
        filePaths!!.addAll(attachments!!)
        this.filePaths.value = filePaths
    }

    /**
     * If capture mode is 0 or 2, finish the activity with result OK
     */
    internal fun finishIfSingleCapture(activity: Activity) {
        // In capture modes 0 and 2 the first saved photo ends the session at once, returning the
        // result with that single path.
        if (captureConfigs.value != null
                && (captureConfigs.value?.captureMode == 0
                        || captureConfigs.value?.captureMode == 2)) {
            setCameraResult(activity, Activity.RESULT_OK)
        }
    }

    internal fun addPhoto(photoPath: PathHolder) {
        // Same reuse-then-reassign pattern as addAttachments, so the adapter's setter fires on
        // each new photo.
        val filePaths = if (this.filePaths.value == null) ArrayList<PathHolder>() else this.filePaths.value
        filePaths!!.add(photoPath)
        this.filePaths.value = filePaths
    }

    /**
     * Generates filename based on capture settings, include prefix and photo name if set
     *
     * @return String
     */
    internal fun generateFilename(): String {
        val captureConfigs = captureConfigs.value!!

        // Plain concatenation with no separator: prefix "P_", no photoName and extension ".jpg"
        // give "P_" + generated id + ".jpg".
        val params = captureConfigs.photoPrefix + getFileName(captureConfigs) +
                captureConfigs.photoExtension
        return params
    }

    private fun getFileName(configs: CaptureConfigs): String {
        // When photoName is set, every capture gets the same file name, and therefore the same
        // path within the directory.
        return configs.photoName?: LangUtils.generateUniqueId()
    }
}
