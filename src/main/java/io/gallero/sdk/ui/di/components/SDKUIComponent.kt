/*
 * Top-level UI Dagger component that takes bindings from SdkComponent and the schedulers from
 * RXModule, then re-exposes them as provision methods. Components that depend on it can inject
 * only what these methods expose.
 */
package io.gallero.sdk.ui.di.components

import android.app.Application
import android.content.Context
import dagger.Component
import io.reactivex.Scheduler
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.di.SDKUISingleton
import io.gallero.sdk.ui.di.UiScheduler
import io.gallero.sdk.ui.di.modules.RXModule
import net.syvodor.snap.blob.BlobFactory
import net.syvodor.snap.blob.BlobManager
import net.syvodor.snap.injection.SdkComponent
import net.syvodor.snap.persistence.cleanup.Cleaner

@SDKUISingleton
@Component(
    modules = [RXModule::class],
    dependencies = [SdkComponent::class]
)
interface SDKUIComponent {

    //Get Application from SDK
    fun provideApplication(): Application

    fun provideContext(): Context

    /**
     * Both Scheduler bindings have the same type, so this qualifier must match the one on
     * RXModule's provider for Dagger to pick the right scheduler.
     */
    @BackgroundTaskScheduler
    fun provideBackgroundTaskScheduler(): Scheduler

    @UiScheduler
    fun provideUiScheduler(): Scheduler

    fun provideCleaner(): Cleaner

    fun pageFileStorage(): PageFileStorage

    fun pageStorage(): PageStorage

    fun pageStorageSettings(): PageStorageSettings

    fun blobManager(): BlobManager

    fun blobFactory(): BlobFactory

}
