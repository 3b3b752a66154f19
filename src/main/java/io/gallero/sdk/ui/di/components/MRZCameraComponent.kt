/*
 * Dagger component, scoped per fragment, that combines NavigatorModule with the bindings
 * SDKUIComponent exposes and injects an MRZCameraFragment.
 */
package io.gallero.sdk.ui.di.components

import dagger.Component
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment

@PerFragment
@Component(
    modules = [NavigatorModule::class],
    dependencies = [SDKUIComponent::class]
)
interface MRZCameraComponent {

    fun inject(mrzCameraFragment: MRZCameraFragment)

}
