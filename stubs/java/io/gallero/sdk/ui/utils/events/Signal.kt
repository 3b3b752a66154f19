// Stand-in for the scanner SDK UI's missing event type: a value-less event for Rx streams.
package io.gallero.sdk.ui.utils.events

class Signal {
    companion object {
        @JvmStatic
        fun signal(): Signal = Signal()
    }
}
