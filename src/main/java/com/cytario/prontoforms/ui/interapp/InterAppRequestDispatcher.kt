package com.cytario.prontoforms.ui.interapp

import android.content.Context
import android.content.DialogInterface

import com.cytario.forms.manage.ApplicationManager
import com.cytario.prontoforms.R
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.ui.FormActivity

import org.slf4j.event.Level

class InterAppRequestDispatcher {

    /** The current ongoing request that's not completed yet */
    var ongoingRequest: InterAppRequest? = null
        private set

    /** Reference of the activity that handling the inter app requests */
    private var formActivityRegistry: ActivityRegistry? = null

    /** Reference to the current executor processing the new request */
    private var executor: InterAppActivityExecutor? = null

    /** Whether a dialog opened by the dispatcher is currently displaying to the user */
    private var dialogOpened = false

    /**
     * Indicates we have a new inter app request and invokes the required follow-up actions
     * (e.g. Start the activity processing the new request, show user prompts)
     */
    fun onNewRequest(request: InterAppRequest) {
        LogUtils.log(InterAppRequestDispatcher::class.java, Level.DEBUG, "InterApp: Received the new request")
        LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Received the new request with URI = ${request.uri}")

        // The executor is stored only when the request is not rejected, so any earlier pending
        // executor that is waiting on a save or discard is kept.
        val newExecutor = InterAppActivityExecutor.createExecutor(request)

        if (dialogOpened) {
            // A dispatcher dialog is already open: reject the new request through its error
            // callback if it has one, otherwise bring the form to front and finish the new request
            if (XCallbackUrl.getErrorCallbackUri(request.uri) != null) {
                // applicationContext must be non-null whenever the request has an error callback,
                // or this throws.
                val error = request.applicationContext!!.resources.getString(R.string.interapp_handle_current_interaction)
                // A fresh executor is built just to send the error callback, leaving the stored
                // executor untouched for the dialog that is already open.
                InterAppActivityExecutor.createExecutor(request)?.setErrorCallbackResult(XCallbackUrl.getGenericError(error), null)
            } else {
                formActivityRegistry?.reorderToFront()
                // Without an error callback the new request is finished through onResult with no
                // result, so its caller still gets a completion.
                newExecutor?.onResult(null)
            }
            return
        }

        executor = newExecutor
        executor?.completeCallback = ::completeNewRequest

        // With no ongoing request but a registered activity, the open form counts as the ongoing
        // work, so the user is asked before it is replaced.
        if (ongoingRequest == null && formActivityRegistry != null) {
            // There is no ongoing request to work on, but FormActivity itself is an ongoing
            // request since it's still open. Ask the user if he wants to proceed with
            // another form or continue working on current form
            with (formActivityRegistry!!) {
                if (context is FormActivity) {
                    (context as FormActivity).reorderToFront()
                }

                // This prompt does not set dialogOpened, unlike the request-based prompt, so a
                // further request is not rejected while it is shown.
                showOngoingRequestPrompt(context)
            }
            return
        }

        // There is an on going request, so apply the rules to handle two simultaneous requests
        ongoingRequest?.let { ongoingRequest ->
            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: PF working on ongoing request")

            val isOngoingRequestBlocked = isOngoingRequestBlocked()
            val ongoingRequestHasCallbacks = hasDefinedCallbacks(ongoingRequest)

            if (isOngoingRequestBlocked) {
                LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Ongoing request blocked")
            }

            if (ongoingRequestHasCallbacks) {
                LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Ongoing request has defined callbacks")
            }

            // Either condition alone prevents interruption: a request with any callback must still
            // report back to its caller, so it is never replaced silently.
            if (isOngoingRequestBlocked || ongoingRequestHasCallbacks) {
                // The ongoing request can't be interrupted, warn the user
                showOngoingRequestWarning(ongoingRequest)

                reorderToFront(ongoingRequest)
            } else {
                // The request being currently worked on can be finished before processing the new request
                if (formActivityRegistry != null) {
                    // FormActivity is open, ask the user what to do with the form being worked on
                    showOngoingRequestPrompt(ongoingRequest)
                    reorderToFront(ongoingRequest)
                } else {
                    // Can complete the ongoing request, and process the new one
                    completeOngoingRequest()
                    processNewRequest()
                }
            }
        } ?: run {
            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Enqueue the new request")
            // No object to work on, it's free to process the new request
            processNewRequest()
        }
    }

    /**
     * Replaces the ongoing request with the given one, if there is an ongoing request.
     */
    fun updateRequest(request: InterAppRequest) {
        // Has no effect when nothing is ongoing, so it cannot start a request.
        ongoingRequest?.let {
            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Updating the ongoing request")

            ongoingRequest = request
        }
    }

    /**
     * Marks an inter app request as finished,
     * ready to process the next inter app request if any.
     */
    fun completeOngoingRequest() {
        LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Completing the ongoing request")

        ongoingRequest = null
    }

    /**
     * Registers the FormActivity
     */
    fun register(activityRegistry: ActivityRegistry) {
        formActivityRegistry = activityRegistry
    }

    /**
     * Unregisters FormActivity
     */
    fun unregister() {
        formActivityRegistry = null
    }

    /**
     * Called when the form is saved; processes the pending new request
     */
    fun onFormSaved() {
        // Saving or discarding is what releases the executor held back while the decision prompt
        // was shown.
        processNewRequest()
    }

    /**
     * Called when the form is discarded; processes the pending new request
     */
    fun onFormDiscarded() {
        processNewRequest()
    }

    /** Sets whether a dispatcher dialog is currently shown */
    fun setDialogOpened(dialogOpened: Boolean) {
        this.dialogOpened = dialogOpened
    }

    /** Executor finished it's work, reset */
    private fun completeNewRequest() {
        // Also passed to the executor as its completion callback, so a finished executor is never
        // run again by processNewRequest.
        executor = null
    }

    /**
     * Returns whether or not the ongoing request can't be interrupted: a dialog is open,
     * a reconcile is in progress or the last request hit an expired password.
     **/
    private fun isOngoingRequestBlocked(): Boolean {
        // An open dialog counts as blocking so a second warning or prompt is never stacked on top
        // of the first.
        return dialogOpened
                || ApplicationManager.getInstance().isReconcileInProgress
                || ApplicationManager.getInstance().isLastRequestPasswordExpired
    }

    /**
     * Returns whether or not the ongoing request has defined any callbacks; for now if any
     * callback is non-null we consider this request as having callbacks.
     */
    private fun hasDefinedCallbacks(ongoingRequest: InterAppRequest): Boolean {
        // Any one of the three callback parameters in the URI is enough to count.
        return XCallbackUrl.getSuccessCallbackUri(ongoingRequest.uri) != null
                || XCallbackUrl.getCancelCallbackUri(ongoingRequest.uri) != null
                || XCallbackUrl.getErrorCallbackUri(ongoingRequest.uri) != null
    }

    /**
     * Shows a warning to the user and directing to wait for current request to finish
     */
    private fun showOngoingRequestWarning(ongoingRequest: InterAppRequest) {
        LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Opening unable to process popup")
        // Set before the dialog is shown so a request arriving while it is open takes the
        // rejection path in onNewRequest; the button clears it again.
        dialogOpened = true
        ongoingRequest.onOpenDialog?.invoke(
                InterAppExecutor.DialogData(
                        message = R.string.interapp_unable_process_new_request,
                        positiveButtonText = R.string.OK,
                        positiveButtonClick = { di, _ ->
                            when (XCallbackUrl.getErrorCallbackUri(executor?.request?.uri)) {
                                // The executor here is the new request's, so the warning finishes
                                // the new request: with an error callback its caller gets a
                                // generic error, otherwise onResult with no result.
                                null -> executor?.onResult(null)
                                else -> executor?.setErrorCallbackResult(XCallbackUrl.getGenericError(null), null)
                            }

                            dialogOpened = false
                            di.dismiss()
                        }))
    }

    /**
     * Builds a popup to ask the user if he wants to proceed with the new inter app request
     * and discard current form, or continue with the current form and ignore the new request
     */
    private fun showOngoingRequestPrompt(context: Context) {
        InterAppExecutor.openDialog(
                context = context,
                data = makeDecisionPopupData(
                        positiveButtonClick = { di, _ ->
                            when (XCallbackUrl.getCancelCallbackUri(executor?.request?.uri)) {
                                // Choosing to keep the current form cancels the new request,
                                // through its cancel callback when it defines one.
                                null -> executor?.onResult(null)
                                else -> executor?.setCancelCallbackResult()
                            }

                            di.dismiss()
                            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Ignoring open form and continuing new request")
                        },
                        negativeButtonClick = { di, _ ->
                            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Discarding form")
                            if (context is FormActivity) {
                                (context as FormActivity).onInterAppDiscardForm()
                            }
                            di.dismiss()
                        },
                        neutralButtonClick = { di, _ ->
                            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Saving form")
                            if (context is FormActivity) {
                                (context as FormActivity).onSaveForm()
                            }
                            di.dismiss()

                        }))
    }

    /**
     * Builds a popup to ask the user if he wants to proceed with the new inter app request
     * and discard/save the current ongoing request, or continue with the current ongoing form,
     * and ignore the new request.
     */
    private fun showOngoingRequestPrompt(ogRequest: InterAppRequest) {
        LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Opening user decision popup")

        // Every button of this prompt resets the flag, so the dispatcher accepts requests again
        // whichever choice is made.
        dialogOpened = true

        ogRequest.onOpenDialog?.invoke(
                makeDecisionPopupData(
                        positiveButtonClick = { di, _ ->
                            when (XCallbackUrl.getCancelCallbackUri(executor?.request?.uri)) {
                                null -> executor?.onResult(null)
                                else -> executor?.setCancelCallbackResult()
                            }

                            dialogOpened = false
                            di.dismiss()

                            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Ignoring new request and continuing ongoing one")
                        },

                        negativeButtonClick = { di, _ ->
                            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Discarding form for ongoing request")
                            ogRequest.onDiscardForm?.invoke()
                            dialogOpened = false
                            di.dismiss()
                        },

                        neutralButtonClick = { di, _ ->
                            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Saving form for ongoing request")
                            ogRequest.onSaveForm?.invoke()
                            dialogOpened = false
                            di.dismiss()
                        }
                ))
    }

    private fun makeDecisionPopupData(
            positiveButtonClick: DialogInterface.OnClickListener,
            negativeButtonClick: DialogInterface.OnClickListener,
            neutralButtonClick: DialogInterface.OnClickListener): InterAppExecutor.DialogData {
        return InterAppExecutor.DialogData(
                message = R.string.interapp_form_close_warning,
                positiveButtonText = R.string.interapp_cancel_next_action,
                positiveButtonClick = positiveButtonClick,
                negativeButtonText = R.string.interapp_discard_changes,
                negativeButtonClick = negativeButtonClick,
                neutralButtonText = R.string.interapp_save_changes,
                neutralButtonClick = neutralButtonClick,
                themeResId = R.style.ThemeOverlay_AppCompat_Dialog_Alert_WithNegativeDestructiveButton,
                title = R.string.interapp_form_close_warning_title
        )
    }

    private fun reorderToFront(ongoingRequest: InterAppRequest) {
        // Does nothing when the request supplies no reorderToFront handler.
        ongoingRequest.reorderToFront?.invoke()
    }

    private fun processNewRequest() {
        executor?.let {
            LogUtils.log(InterAppRequestDispatcher::class.java, Level.TRACE, "InterApp: Processing the new request")
            // The executor's request becomes the ongoing one before it runs, so a request arriving
            // while this one executes is treated as simultaneous rather than free. Only the
            // executor stored by the latest onNewRequest is used; an earlier one it replaced is
            // never executed.
            ongoingRequest = it.request
            it.execute()
        }

        // The executor is cleared even when it was null or has just run, so onFormSaved or
        // onFormDiscarded with no pending request does nothing on a second call.
        completeNewRequest()
    }

    /**
     * Interface for [FormActivity] so that the dispatcher can reach it and bring it to front
     */
    interface ActivityRegistry {

        /**
         * Reference to form activity, used for presentation (show popups, display form activity, etc)
         */
        val context: Context

        /**
         * Try to show the [FormActivity] in front of all other views
         */
        fun reorderToFront()
    }
}
