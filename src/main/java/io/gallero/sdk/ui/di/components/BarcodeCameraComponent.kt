/*
 * Dagger component, scoped per fragment, that combines NavigatorModule with the bindings
 * SDKUIComponent exposes and injects a BarcodeCameraFragment.
 */
package io.gallero.sdk.ui.di.components

import dagger.Component
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment

@PerFragment
@Component(
    modules = [NavigatorModule::class],
    dependencies = [SDKUIComponent::class]
)
interface BarcodeCameraComponent {

    fun inject(barcodeCameraFragment: BarcodeCameraFragment)

}
