// Stand-in for the scanner SDK UI's missing Dagger component interfaces of the document camera,
// crop and workflow screens (their Dagger* implementations are in src/main/java).
package io.gallero.sdk.ui.di.components

import dagger.Component
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.di.modules.WorkflowModule
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory
import io.gallero.sdk.ui.view.camera.CameraFragment
import io.gallero.sdk.ui.view.edit.EditPolygonFragment
import io.gallero.sdk.ui.view.workflow.WorkflowCameraFragment

@PerFragment
@Component(modules = [NavigatorModule::class], dependencies = [SDKUIComponent::class])
interface CameraComponent {
    fun inject(cameraFragment: CameraFragment)
}

@PerFragment
@Component(modules = [NavigatorModule::class], dependencies = [SDKUIComponent::class])
interface EditPolygonComponent {
    fun inject(editPolygonFragment: EditPolygonFragment)
}

@PerFragment
@Component(modules = [WorkflowModule::class, NavigatorModule::class], dependencies = [SDKUIComponent::class])
interface WorkflowCameraComponent {
    fun inject(fragment: WorkflowCameraFragment)

    fun provideWorkflowScannersFactory(): WorkflowScannersFactory
}
