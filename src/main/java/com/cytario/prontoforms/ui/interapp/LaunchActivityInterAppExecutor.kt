/*
 * Hands an inter-app request to HomeActivity by starting it with a dedicated action string. The
 * request is built from the launching activity in createExecutor.
 */
package com.cytario.prontoforms.ui.interapp

import android.app.Activity
import android.content.Intent
import com.cytario.prontoforms.ui.HomeActivity

class LaunchActivityInterAppExecutor(val request: InterAppRequest) : InterAppExecutor(request) {

    fun execute(): LaunchActivityInterAppExecutor {
        // Without a URI, nothing is started, and the executor is still returned for chaining.
        request.uri ?: return this

        val intent = Intent(request.applicationContext, HomeActivity::class.java).apply {
            action = "com.cytario.prontoforms.ui.interapp.action.INTER_APP"
        }
        onStartActivity(intent, request)

        return this
    }

    companion object {
        fun createExecutor(activity: Activity): LaunchActivityInterAppExecutor {
            return LaunchActivityInterAppExecutor(InterAppExecutor.createRequest(activity))
        }
    }
}
