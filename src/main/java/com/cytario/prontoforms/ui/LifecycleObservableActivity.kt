package com.cytario.prontoforms.ui

import android.content.Intent
import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity Lifecycle controls are typically inside the activity.
 *
 * By inserting another listener into the Activity lifecycle we can implement an interface to
 * receive the activity events on another object. This is useful if we have a collaborator
 * object that wants to receive callbacks on the activity lifecycle.
 *
 * Sometimes what we want is to notify the collaborator object when the activity
 * callback happens.
 *
 */
abstract class LifecycleObservableActivity : AppCompatActivity() {

    interface ActivityLifecycleObserver {
        fun onPostCreate(savedInstanceState: Bundle?)
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        fun onSaveInstanceState(outState: Bundle?)
        fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray)
        fun finish()
    }

    /**
     * Only one observer is held; setting another replaces it, and null detaches.
     */
    private var mObserver: ActivityLifecycleObserver? = null

    fun setLifecycleObserver(observer: ActivityLifecycleObserver?) {
        mObserver = observer
    }

    @CallSuper
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The observer is notified after the framework's own handling so it sees the activity in
        // its post-create state.
        mObserver?.onPostCreate(savedInstanceState)
    }

    /**
     * We are trying to let activity lifecycle methods trigger their collaborators to know what
     * is happening
     */
    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The superclass saves view state first, so the observer adds its entries to an already
        // populated bundle.
        mObserver?.onSaveInstanceState(outState)
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded after super, so fragments dispatched by the activity have already
        // received them.
        mObserver?.onActivityResult(requestCode, resultCode, data)
    }

    @CallSuper
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mObserver?.onRequestPermissionsResult(requestCode, grantResults)
    }

    @CallSuper
    override fun finish() {
        super.finish()
        // The observer is told after finishing has been requested, so it cannot prevent or delay
        // it.
        mObserver?.finish()
    }

}
