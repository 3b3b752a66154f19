package com.cytario.prontoforms.ui.interapp

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog

import com.cytario.forms.manage.Request
import com.cytario.prontoforms.ProntoFormsApplication
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.form.Tuple
import com.cytario.prontoforms.ui.FormActivity
import com.cytario.prontoforms.ui.LaunchActivity

import org.slf4j.event.Level

const val ACTION_INTER_APP = "com.cytario.prontoforms.ui.interapp.action.INTER_APP"
private const val EXTRA_INTER_APP = "prontoforms.intent.extra.INTERAPP_DATA"
private const val REQUEST_CODE_INTER_APP = 0

/**
 * Wrapper for providing access to the callbacks defined in [InterAppRequest].
 * Also provides some convenience methods for common UI operations.
 */
open class InterAppExecutor(private val request: InterAppRequest) {

    companion object {

        /**
         * Creates an [InterAppRequest] instance from the data contained on the launch [Activity]'s intent.
         */
        fun createRequest(activity: Activity): InterAppRequest {
            val intentData = activity.intent.getParcelableExtra<InterAppRequest>(EXTRA_INTER_APP)
            // A request re-delivered through our own intent extra wins over the raw intent data,
            // which keeps the original caller's URI when the app restarts itself for the same
            // request.
            val uri = intentData?.uri ?: activity.intent.data

            // The annotation scanner receives the path only; every other field is filled from the
            // URI and intent after it returns, so the scanned instance carries no URI until this
            // block runs.
            return InterAppAnnotationScanner().scan(activity, uri?.lastPathSegment).apply {
                applicationContext = activity.applicationContext
                this.uri = uri
                path = uri?.lastPathSegment
                type = uri?.getQueryParameter("type")
                // The data reconcile request if present
                reconcileRequest = intentData?.reconcileRequest
                // Restarts the launch activity's own intent with REORDER_TO_FRONT under the
                // inter-app request code, so its result comes back through onActivityResult below.
                reorderToFront = {
                    activity.intent.apply {
                        // Assigning flags replaces any flags the launch intent already had rather
                        // than adding to them.
                        flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        activity.startActivityForResult(this, REQUEST_CODE_INTER_APP)
                    }
                }
            }
        }

        /**
         * Opens a dialog according to the specified data.
         */
        fun openDialog(context: Context, data: DialogData) {
            val builder = when {
                data.themeResId != null -> AlertDialog.Builder(context, data.themeResId!!)
                else -> AlertDialog.Builder(context)
            }

            if (data.message != null) builder.setMessage(data.message)
            if (data.title != null) builder.setTitle(data.title)
            // A button is added only when both its text and its listener are set; text alone shows
            // no button.
            if (data.positiveButtonText != null && data.positiveButtonClick != null)
                builder.setPositiveButton(data.positiveButtonText!!, data.positiveButtonClick!!)
            if (data.negativeButtonText != null && data.negativeButtonClick != null)
                builder.setNegativeButton(data.negativeButtonText!!, data.negativeButtonClick!!)
            if (data.neutralButtonText != null && data.neutralButtonClick != null)
                builder.setNeutralButton(data.neutralButtonText!!, data.neutralButtonClick!!)

            // Not cancelable, so the dialog closes only through one of its buttons and the request
            // is never left without an outcome by a back press.
            builder
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Sets the cancel callback result if specified in the request's URI.
     */
    fun setCancelCallbackResult() {
        // Without a cancel callback in the URI the request is still completed, only no result is
        // sent to the caller.
        XCallbackUrl.getCancelCallbackUri(request.uri)
            ?.let {
                LogUtils.log(InterAppExecutor::class.java, Level.TRACE, "InterApp: Sending cancel callback")
                onResult(it)
            }
            ?: run { completeRequest() }
    }

    /**
     * Sets the error callback result if specified in the request's URI.
     */
    fun setErrorCallbackResult(error: XCallbackUrl.InterAppError, customParams: List<Tuple<String, String>>?) {
        XCallbackUrl.getErrorCallbackUri(request.uri)
            ?.let {
                LogUtils.log(InterAppExecutor::class.java, Level.TRACE, "InterApp: Sending error callback")
                val errorParams = XCallbackUrl.getErrorCallback(it, error, customParams)
                onResult(errorParams)
            }
            ?: run {
                completeRequest()
            }
    }

    /**
     * Sets the success callback result if specified in the request's URI.
     */
    fun setSuccessCallbackResult(query: String) {
        XCallbackUrl.getSuccessCallbackResult(request.uri, query)
            ?.let {
                LogUtils.log(InterAppExecutor::class.java, Level.TRACE, "InterApp: Sending success callback")
                onResult(it)
            }
            ?: run { completeRequest() }
    }

    /**
     * Sets the request for reconciling the calling application's data with the app.
     */
    fun setReconcileRequest(reconcileRequest: Request) {
        request.reconcileRequest = reconcileRequest
    }

    /**
     * Callback for when a request has been processed successfully.
     * @param uri Used for sending data back to the calling app.
     */
    fun onResult(uri: Uri?) {
        // The application's reference is cleared before the caller's handler runs, so a handler
        // that starts a new request is not overwritten afterwards.
        completeRequest()
        request.onResult?.invoke(uri)
    }

    /**
     * Callback for when a request has failed.
     */
    fun onError(e: Exception, interAppError: XCallbackUrl.InterAppError, appToAppParams: List<Tuple<String, String>>?) {
        // Completes before invoking onError for the same reason as onResult.
        completeRequest()
        request.onError?.invoke(interAppError, e, appToAppParams)
    }

    /**
     * Routes the specified [Activity] result callback to the request's handler.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Results with any other request code belong to the hosting activity and are ignored
            // here.
            REQUEST_CODE_INTER_APP -> request.onActivityResult?.invoke(resultCode, data)
            else -> { /* Nothing to do */
            }
        }
    }

    /**
     * Callback for when a request's params fail validation.
     */
    fun onInvalidUriParams(error: XCallbackUrl.InterAppError) {
        XCallbackUrl.getErrorCallbackUri(request.uri)
            ?.let {
                // The URI has a callback specified, simple handling
                setErrorCallbackResult(error, null)
            }
            ?: run {
                // This path runs when the caller gave no error callback: the user is returned to
                // the app itself instead of back to the caller.
                val activityManager = request.applicationContext?.getSystemService(Context.ACTIVITY_SERVICE)
                    as ActivityManager
                val appTasks = activityManager.appTasks
                // No task of ours exists yet, so the app is started fresh with a clear-task launch
                // intent.
                if (appTasks.isEmpty()) {
                    request.onStartActivity?.invoke(0, LaunchActivity.newClearTaskIntent(request.applicationContext))
                    LogUtils.log(InterAppExecutor::class.java, Level.INFO, "InterApp: No error callback, launch app")
                } else {
                    // Reorder the app task to the front
                    appTasks.last().moveToFront()
                    LogUtils.log(InterAppExecutor::class.java, Level.INFO, "InterApp: No error callback, bring the app to front")
                }

                // No callback, simply complete the request
                onResult(null)
            }
    }

    /**
     * Wrapper for starting activities appropriate for the context of the specified request.
     */
    protected fun onStartActivity(intent: Intent, request: InterAppRequest) {
        // When no start handler is set, the intent is silently dropped.
        request.onStartActivity?.also {
            intent.data = request.uri
            // Only the URI survives parcelling, so the started activity rebuilds callbacks via
            // createRequest, which prefers this extra's URI.
            intent.putExtra(EXTRA_INTER_APP, request)
            it(REQUEST_CODE_INTER_APP, intent)
        }
    }

    /**
     * Shortcut for starting a [FormActivity] for the specified iteration ID.
     */
    fun startFormActivityByIterationId(itemId: String, inMemory: Boolean) {
        FormActivity.makeFormIterationIntent(request.applicationContext, itemId, inMemory).let {
            onStartActivity(it, request)
        }
    }

    /**
     * Shortcut for starting a [FormActivity] for the specified data record ID.
     */
    fun startFormActivityByDataRecordId(itemId: String, inMemory: Boolean) {
        FormActivity.makeDataRecordIntent(request.applicationContext, itemId, inMemory).let {
            onStartActivity(it, request)
        }
    }

    /**
     * Resets the reference to the current request in the application.
     */
    @CallSuper
    protected open fun completeRequest() {
        (request.applicationContext as ProntoFormsApplication).completeInterAppRequest()
    }


    /**
     * Every field is optional; unset text or theme falls back to the AlertDialog defaults in
     * openDialog.
     */
    class DialogData(
        @param:StringRes val message: Int? = null,
        @param:StringRes val positiveButtonText: Int? = null,
        val positiveButtonClick: DialogInterface.OnClickListener? = null,
        @param:StringRes val negativeButtonText: Int? = null,
        val negativeButtonClick: DialogInterface.OnClickListener? = null,
        @param:StringRes val neutralButtonText: Int? = null,
        val neutralButtonClick: DialogInterface.OnClickListener? = null,
        @param:StyleRes val themeResId: Int? = null,
        @param:StringRes val title: Int? = null
    )

}
