/*
 * Wraps an InterAppRequest so it can be launched through LaunchActivity. execute builds a
 * clear-task intent with the inter-app action and passes it, with the request, to onStartActivity.
 * completeRequest runs completeCallback, which does nothing until a caller assigns one.
 */
package com.cytario.prontoforms.ui.interapp

import android.app.Activity
import com.cytario.prontoforms.ui.LaunchActivity

class InterAppActivityExecutor(val request: InterAppRequest) :
    InterAppExecutor(request) {
    var completeCallback: () -> Unit = { }

    override fun completeRequest() {
        completeCallback.invoke()
    }

    fun execute(): InterAppActivityExecutor {
        // A request without a uri launches nothing, but the executor is still returned so calls
        // can be chained.
        if (request.uri == null) return this

        val intent = LaunchActivity.newClearTaskIntent(request.applicationContext)
        intent.action = "com.cytario.prontoforms.ui.interapp.action.INTER_APP"

        onStartActivity(intent, request)

        return this
    }

    companion object {
        fun createExecutor(activity: Activity): InterAppActivityExecutor {
            return InterAppActivityExecutor(InterAppExecutor.createRequest(activity))
        }

        fun createExecutor(request: InterAppRequest): InterAppActivityExecutor {
            return InterAppActivityExecutor(request)
        }
    }
}
