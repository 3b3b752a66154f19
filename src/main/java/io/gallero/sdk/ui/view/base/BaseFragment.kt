/*
 * Gives fragments the component of their host activity, which must implement HasComponent, or the
 * cast fails.
 */
package io.gallero.sdk.ui.view.base

import androidx.fragment.app.Fragment
import io.gallero.sdk.ui.di.HasComponent

abstract class BaseFragment : Fragment() {

    protected fun <C> getSDKUIComponent(componentType : Class<C>): C {
        return componentType.cast((activity as HasComponent<C>).component)
    }
}
