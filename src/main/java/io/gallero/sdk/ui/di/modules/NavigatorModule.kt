/*
 * Dagger module that gives the per-fragment graph the Navigator of the Navigable passed in when
 * the module is constructed.
 */
package io.gallero.sdk.ui.di.modules

import dagger.Module
import dagger.Provides
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator

@Module
class NavigatorModule constructor(val navigable: Navigable) {

    @Provides
    @PerFragment
    fun providesNavigator(): Navigator {
        return navigable.navigator
    }

}
