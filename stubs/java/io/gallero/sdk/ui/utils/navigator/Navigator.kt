// Stand-in for the scanner SDK UI's missing navigation: presenters send events (strings or data
// objects) to a Navigator; a NodeNavigator routes each one to the first node whose filter accepts
// it and runs that node's action on the bound activity, on the UI thread.
package io.gallero.sdk.ui.utils.navigator

import android.app.Activity
import fj.F

interface Navigator {
    fun navigate(event: Any)
}

open class NodeNavigator<A : Activity>(private val nodes: fj.data.List<NavigationNode<A>>) : Navigator {

    class NavigationNode<A>(val filter: F<Any, Boolean>, val action: Nodes.Action2<A, Any?>)

    @Volatile
    private var activity: A? = null

    @Suppress("UNCHECKED_CAST")
    fun bind(activity: Activity?) {
        this.activity = activity as A?
    }

    fun unbind() {
        activity = null
    }

    /** Events that arrive while no activity is bound, or that no node accepts, are dropped. */
    override fun navigate(event: Any) {
        val target = activity ?: return
        val node = nodes.find { it.filter.f(event) }
        if (node.isSome) {
            target.runOnUiThread { node.some().action.call(target, event) }
        }
    }
}

object Nodes {

    fun interface Action2<A, T> {
        fun call(activity: A, argument: T)
    }

    fun <A> actionNode(filter: F<Any, Boolean>, action: Action2<A, Any?>): NodeNavigator.NavigationNode<A> =
        NodeNavigator.NavigationNode(filter, action)

    fun <A> actionNode(filter: F<Any, Boolean>, action: (A) -> Unit): NodeNavigator.NavigationNode<A> =
        NodeNavigator.NavigationNode(filter, Action2 { activity, _ -> action(activity) })

    /** Accepts the events equal to one of the values. */
    fun anyOf(values: fj.data.List<*>): F<Any, Boolean> = F { event -> values.toJavaList().contains(event) }
}
