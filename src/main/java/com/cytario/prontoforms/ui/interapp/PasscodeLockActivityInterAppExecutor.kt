/*
 * Reports a failed passcode entry back to the calling app. If the request carries an error
 * callback URL, it sends a generic error; otherwise it returns an empty result.
 */
package com.cytario.prontoforms.ui.interapp

import android.app.Activity

import com.cytario.prontoforms.common.utils.LogUtils

import org.slf4j.event.Level

class PasscodeLockActivityInterAppExecutor(val request: InterAppRequest) : InterAppExecutor(request) {

    companion object {
        fun createExecutor(activity: Activity) =
            PasscodeLockActivityInterAppExecutor(createRequest(activity))
    }

    fun onPasscodeFailed() {
        LogUtils.log(PasscodeLockActivityInterAppExecutor::class.java, Level.TRACE,
            "InterApp: Passcode failed")
        if (XCallbackUrl.getErrorCallbackUri(request.uri) != null) {
            val failureCallbackUri = XCallbackUrl.getGenericError("Passcode failed")
            setErrorCallbackResult(failureCallbackUri, null)
        } else {
            // No error callback was given, so the result carries no data.
            onResult(null)
        }
    }
}
