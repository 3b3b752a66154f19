/*
 * Dagger module that provides page storage objects, each scoped `@Singleton`. The settings come
 * from a static field that `GalleroSDKInitializer.usePageStorageSettings` sets, or from a default
 * builder when nothing was applied. Those settings feed `providePageStorage`, which picks custom
 * or internal storage from a preference key. `PageFileStorage` then combines that storage with a
 * `PageStorageProcessor` supplied elsewhere in the graph.
 */
package io.gallero.sdk.storage

import android.app.Application
import android.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import io.gallero.sdk.persistence.CustomPageStorage
import io.gallero.sdk.persistence.InternalPageStorage
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.persistence.PageStorageSettings

import javax.inject.Singleton

/**
 * Configure and retrieve sdk storage files
 */
@Module
class SdkStorageModule(
        private val application: Application
) {

    companion object {

        /**
         * This field is process-wide, and only the most recent `applySettings` call is kept.
         */
        private var storedSettings: PageStorageSettings? = null

        @JvmStatic
        fun applySettings(pageStorageSettings: PageStorageSettings) {
            storedSettings = pageStorageSettings
        }
    }

    @Provides
    @Singleton
    fun providePageStorage(pageStorageSettings: PageStorageSettings): PageStorage {
        val preferences = PreferenceManager.getDefaultSharedPreferences(application)
        // Only the presence of the key matters, not its value.
        // GalleroSDKInitializer.sdkFilesDirectory writes it, and it persists across launches.
        return when (preferences.contains("CUSTOM_SDK_FILES_PATH")) {
            true -> CustomPageStorage(application, pageStorageSettings)
            false -> InternalPageStorage(application, pageStorageSettings)
        }
    }

    @Provides
    @Singleton
    fun provideStorageSettings(): PageStorageSettings {
        // When no settings were applied before the first provision, the default-built settings are
        // used for the life of the component.
        return storedSettings ?: PageStorageSettings.Builder().build()
    }

    @Provides
    @Singleton
    fun providePageFileStorage(pageStorageProcessor: PageStorageProcessor,
                               pageStorage: PageStorage): PageFileStorage =
            PageFileStorage(pageStorageProcessor, pageStorage)

}
