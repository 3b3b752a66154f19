/*
 * Forwards four fragment callbacks to one optional observer, always after the superclass has
 * handled them. The interface methods have empty default bodies, so an observer overrides only
 * what it needs. With no observer set, each callback just runs super.
 */
package com.cytario.prontoforms.ui

import android.content.Intent
import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment

/**
 * Modeled after LifecycleObservableActivity, for the collaborator objects of a
 * fragment to know when the activity is created, state is saved, a result arrives, etc.
 */
open class LifecycleObservableDialogFragment: DialogFragment() {

    interface FragmentLifecycleObserver {
        fun onActivityCreated(savedInstanceState: Bundle?) {
        }

        fun onSaveInstanceState(outState: Bundle) {
        }

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        }

        fun onDetach() {
        }
    }

    /**
     * Only one observer is held at a time, and it is null until set.
     */
    private var observer: FragmentLifecycleObserver? = null

    /**
     * Replaces any earlier observer; it does not add a second one.
     */
    fun setLifecycleObserver(observer: FragmentLifecycleObserver) {
        this.observer = observer
    }

    /**
     * A subclass that overrides this must call super, or the observer is never told.
     */
    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observer?.onActivityCreated(savedInstanceState)
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        observer?.onSaveInstanceState(outState)
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        observer?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The observer is not cleared after onDetach, so the fragment still references it.
     */
    @CallSuper
    override fun onDetach() {
        super.onDetach()
        observer?.onDetach()
    }

}
