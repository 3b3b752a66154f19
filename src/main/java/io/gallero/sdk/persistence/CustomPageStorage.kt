/*
 * Reads a custom files path from the app's default shared preferences and places page storage in
 * its snapping_pages subfolder, as the getPagesDirectory override of PageStorageBase.
 */
package io.gallero.sdk.persistence

import android.app.Application
import android.preference.PreferenceManager
import java.io.File
import java.io.IOException
import javax.inject.Inject
import net.syvodor.snap.util.FileUtils

/**
 * @constructor Creates an instance of [CustomPageStorage] using a custom directory for
 * page storage.
 */
class CustomPageStorage @Inject constructor(
        val application: Application,
        val pageStorageSettings: PageStorageSettings
) : PageStorageBase(pageStorageSettings) {

    private val sdkImagesFolderName = "snapping_pages"

    @Throws(IOException::class)
    override fun getPagesDirectory(): File = PreferenceManager
            .getDefaultSharedPreferences(application)
            .getString("CUSTOM_SDK_FILES_PATH", "").let {
                // If FileUtils.ensureDirExists returns false for the stored path, the method
                // throws IOException rather than returning a directory.
                if (!FileUtils.ensureDirExists(it)) {
                    throw IOException("Custom SDK files path path cannot be empty.")
                } else {
                    // Reached only once ensureDirExists has accepted the path.
                    FileUtils.getFilesDirOrShowError(it, sdkImagesFolderName)
                }
            }

}
