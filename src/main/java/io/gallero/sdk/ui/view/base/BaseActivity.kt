/*
 * Base activity that lazily builds the UI dependency component and adds fragments to a container,
 * treating an empty tag as no tag.
 */
package io.gallero.sdk.ui.view.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.utils.navigator.Navigator

abstract class BaseActivity : AppCompatActivity() {

    lateinit var navigator: Navigator

    /**
     * Built on first access and then reused; it reads application, so it must first be used after
     * the activity is attached.
     */
    protected val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    protected fun addFragment(containerViewId: Int, fragment: Fragment, tag: String = "") {
        with(supportFragmentManager.beginTransaction()) {
            // An empty string means "no tag", so addFragment(id, f) and addFragment(id, f, "") add
            // the fragment untagged.
            if (tag == "") {
                add(containerViewId, fragment)
            } else {
                add(containerViewId, fragment, tag)
            }
            commit()
        }
    }
}
