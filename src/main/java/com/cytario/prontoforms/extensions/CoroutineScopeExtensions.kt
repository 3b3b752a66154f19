package com.cytario.prontoforms.extensions

import com.cytario.forms.manage.ApplicationManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Extension for performing the indication of waiting on the coroutine that the app is working in Espresso IdlingResource
 */
fun CoroutineScope.launchIdling(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
): Job {
    // The counter goes up before launch so the app reads as busy even if the job has not started
    // yet.
    val idlingResource = ApplicationManager.getInstance().idlingResource
    idlingResource.increment()
    return launch(context, start, block).apply {
        // Runs when the job completes, fails or is cancelled, so every increment gets exactly one
        // matching decrement.
        invokeOnCompletion {
            ApplicationManager.getInstance().idlingResource.decrement()
        }
    }
}
