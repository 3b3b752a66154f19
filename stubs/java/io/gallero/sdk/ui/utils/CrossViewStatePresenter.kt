// Stand-in for the scanner SDK UI's missing MVP base: a presenter whose state outlives the views
// it is shown on (the fragments are retained), and the view that only renders a state.
package io.gallero.sdk.ui.utils

interface StatelessView<S> {
    fun updateState(newState: S)
}

abstract class CrossViewStatePresenter<S, V : StatelessView<S>> {

    /** Null until the first updateState; kept across pause and resume. */
    protected var state: S? = null
        private set

    private var view: V? = null

    /** Attaches the view and hands it the current state, if there is one. */
    open fun resume(view: V) {
        this.view = view
        state?.let { view.updateState(it) }
    }

    open fun pause() {
        view = null
    }

    fun updateState(newState: S) {
        state = newState
        view?.updateState(newState)
    }
}
