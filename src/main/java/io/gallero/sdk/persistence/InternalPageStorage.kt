package io.gallero.sdk.persistence

import android.app.Application
import java.io.File
import java.io.IOException
import javax.inject.Inject
import net.syvodor.snap.util.FileUtils

/**
 * @constructor Creates an instance of [InternalPageStorage].
 *
 * @param[application] application context to get required directories for [InternalPageStorage].
 * @param[pageStorageSettings] [PageStorageSettings] which allows tuning the image processing and storage.
 *
 */
class InternalPageStorage @Inject constructor(val application: Application, val pageStorageSettings: PageStorageSettings) : PageStorageBase(pageStorageSettings) {


    private val sdkPagesFolderName = "snapping_pages"

    /**
     * Resolves to snapping_pages inside the app's gallero-sdk files directory, and is declared to
     * throw IOException.
     */
    @Throws(IOException::class)
    override fun getPagesDirectory(): File = FileUtils.getFilesDirOrShowError(
            FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk").path,
            sdkPagesFolderName)

}
