/*
 * Runs one Request on a coroutine. It shows a status message on the main thread, does the
 * request's work on the IO dispatcher through Reconciler and ApplicationStore, then hands the same
 * request object to ApplicationManager.requestComplete. Results travel inside the request:
 * additionalInfo, message, exception and isSuccessful are set during the background step. Most
 * server-bound requests first call ensureDeviceRegistered and then ensureNetworkConnection, which
 * throws NotConnectedException when the manager reports no connection. Exceptions are logged and
 * stored on the request instead of reaching the caller.
 */
package com.cytario.forms.manage

import android.content.Context

import com.icf.icfsightline.R
import com.cytario.prontoforms.Constants
import com.cytario.prontoforms.UserSettings
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.utils.FileSystemLogGenerator
import com.cytario.prontoforms.utils.FileUtils
import com.urbanairship.UAirship

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.slf4j.event.Level

class RequestHandlerTask(
    private val manager: ApplicationManager,
    private val store: ApplicationStore,
    private val reconciler: Reconciler
) {
    /**
     * execute overwrites this without cancelling an earlier job, so isRunning reports only on the
     * most recent execute call.
     */
    private var job: Job? = null
    private val userSettings = UserSettings.getInstance()
    private val context: Context = manager.context

    fun isRunning(): Boolean {
        // Copying the mutable property into a local lets the null check and the isActive read use
        // the same reference.
        val job = job
        return job != null && job.isActive
    }

    fun execute(request: Request?) {
        // MainScope starts the coroutine on the main dispatcher, and each call creates a fresh
        // scope.
        job = MainScope().launch {
            onPreExecute(request)
            // The callback ignores the RequestProgress it is given and launches a child coroutine
            // that posts the fixed register message.
            val result = doInBackground(request) { launch { updateProgress() } }
            // Runs on the main thread with the request that was passed in, or with null when
            // execute was given null.
            manager.requestComplete(result)
        }
    }

    private suspend fun onPreExecute(request: Request?) {
        withContext(Dispatchers.Main) {
            // Null and any subtype not listed here fall into the else branch and show the
            // unknown-status text.
            val message = when (request) {
                is Request.Initialize -> {
                    context.getString(R.string.MainActivityStatusTextInitializing)
                }

                is Request.AccountDetails -> {
                    context.getString(R.string.MainActivityReconcileUpdatingAccount)
                }

                is Request.Register -> {
                    context.getString(R.string.MainActivityReconcileProgressRegister)
                }

                is Request.Download -> {
                    context.getString(R.string.MainActivityDownloadingSentItem)
                }

                is Request.ForgotPassword -> {
                    context.getString(R.string.MainActivityStatusForgotPassword)
                }

                is Request.Delete,
                    is Request.DeleteUploads,
                    is Request.Discard -> {
                    context.getString(R.string.MainActivityStatusTextDeletingItem)
                }

                is Request.Email, is Request.SendLogs -> {
                    context.getString(R.string.MainActivityStatusTextPreparingAttachment)
                }

                is Request.ResetRecord -> {
                    context.getString(R.string.MainActivityStatusTextResettingInboxItem)
                }

                is Request.LoginToken -> {
                    context.getString(R.string.MainActivityReconcileProgressAuthenticate)
                }

                is Request.Reset -> {
                    // For Reset, the reconciler cache is cleared here on the main thread before
                    // the background step disables push and resets the store.
                    reconciler.clearCache()
                    context.getString(R.string.MainActivityStatusTextResettingDevice)
                }

                is Request.UpdateAccountDetails -> {
                    context.getString(R.string.MainActivityReconcileUpdatingAccount)
                }

                is Request.Search -> {
                    context.getString(R.string.searching)
                }

                else -> {
                    context.getString(R.string.MainActivityStatusTextUnkown)
                }
            }
            manager.setReconcileProgress(Progress(message))
        }
    }

    /**
     * Only reached through the progress callback from register, so the message is always the
     * register text whatever state was reported.
     */
    private suspend fun updateProgress() {
        withContext(Dispatchers.Main) {
            val progress =
                Progress(context.getString(R.string.MainActivityReconcileProgressRegister))
            manager.setReconcileProgress(progress)
        }
    }

    private suspend fun doInBackground(
        request: Request?,
        progressCallback: ((RequestProgress?) -> Unit)?
    ): Request? {
        // Network, file and store work runs on the IO dispatcher, and the block's value is the
        // request returned to execute.
        return withContext(Dispatchers.IO) {
            try {
                // A null request matches no branch, skips the success flag and comes back as null.
                when (request) {
                    is Request.Initialize -> {
                        ensureDeviceRegistered(progressCallback)
                    }
                    is Request.AccountDetails -> {
                        ensureDeviceRegistered(progressCallback)
                        ensureNetworkConnection()
                        reconciler.updateAccountDetails()
                    }
                    is Request.Download -> {
                        ensureDeviceRegistered(progressCallback)
                        ensureNetworkConnection()
                        val destination = FileUtils.getSentItemsCacheDir(context)
                        // The downloaded result is stored in additionalInfo for the completion
                        // handler to read.
                        val downloadedItem = reconciler.downloadDataRecord(
                            destination,
                            request.identifier,
                            request.documentIdentifier
                        )
                        request.additionalInfo = downloadedItem
                    }
                    is Request.Register -> {
                        ensureDeviceRegistered(progressCallback)
                    }
                    is Request.Email -> {
                        // When the store returns something other than a File, it is passed back
                        // unchanged in additionalInfo and no upload is tried.
                        val file = store.getEmailAttachment(request.dataRecordMetadata)
                        if (file is File) {
                            try {
                                val dataRecordText =
                                    reconciler.uploadStuckDataRecord(file)
                                request.additionalInfo = dataRecordText
                            } catch (e: Exception) {
                                request.additionalInfo = file
                                request.exception = e
                            }
                        } else {
                            request.additionalInfo = file
                        }
                    }
                    is Request.SendLogs -> {
                        // A failure to build the file-system log is only logged and does not stop
                        // the log upload.
                        try {
                            val fileSystemLog =
                                FileSystemLogGenerator()
                                    .getFileSystemLog(context.filesDir.parent)
                            LogUtils.log(RequestHandlerTask::class.java, Level.INFO, fileSystemLog)
                        } catch (e: Exception) {
                            LogUtils.log(
                                RequestHandlerTask::class.java,Level.ERROR,
                                "Failed to get fileSystem log",
                                e
                            )
                        }

                        // This call is outside the inner try, so if it throws, the outer catch
                        // records the exception and isSuccessful stays unset.
                        val logFile = LogUtils.createLogsEmailAttachment(context, Constants.getAppId())

                        try {
                            // As with Email, an upload failure keeps the log file in
                            // additionalInfo, records the exception, and still lets the request be
                            // marked successful.
                            val dataRecordText = reconciler.uploadLogs(logFile)
                            request.additionalInfo = dataRecordText
                        } catch (e: Exception) {
                            request.additionalInfo = logFile
                            request.exception = e
                        }

                    }
                    is Request.LoginToken -> {
                        ensureDeviceRegistered(progressCallback)
                        ensureNetworkConnection()
                        // Expects additionalInfo to hold a String on input. A failed cast throws
                        // and is caught below. On success the String is replaced by the auth URL.
                        val authUrl =
                            reconciler.getAuthPortalURL(request.additionalInfo as String
                            )
                        request.additionalInfo = authUrl
                    }
                    is Request.UpdateAccountDetails -> {
                        ensureDeviceRegistered(progressCallback)
                        ensureNetworkConnection()
                        val userInfo = request.updatedUserInfo
                        reconciler.updateAccountInformation(userInfo)
                    }
                    is Request.Search -> {
                        ensureDeviceRegistered(progressCallback)
                        ensureNetworkConnection()
                        // The request itself is passed along with the filter and page number.
                        reconciler.searchDataRecords(request.dataRecordNameFilter, request.pageNumber, request)
                    }
                    is Request.ForgotPassword -> {
                        ensureDeviceRegistered(progressCallback)
                        ensureNetworkConnection()
                        // The email address arrives in additionalInfo, and the server's reply goes
                        // into message.
                        val email = request.additionalInfo as String
                        val message = reconciler.forgotPassword(
                            email
                        )
                        request.message = message
                    }
                    is Request.Delete -> {
                        // The delete, discard and delete-upload branches touch only the local
                        // store, with no registration or network check. An exception stops the
                        // loop, and records already handled stay handled.
                        for (record in request.dataRecordMetadataList) {
                            store.requestDeleteDraft(record)
                        }
                    }
                    is Request.Discard -> {
                        for (record in request.dataRecordMetadataList) {
                            store.requestDiscard(record)
                        }
                    }
                    is Request.DeleteUploads -> {
                        for (record in request.dataRecordMetadataList) {
                            store.requestDeleteUpload(record)
                        }
                    }
                    is Request.ResetRecord -> store.requestDispatchedReset(request.dataRecordMetadata)
                    is Request.Reset -> {
                        val airship = UAirship.shared()
                        val pushManager = airship.pushManager
                        // Push is turned off before the store is reset.
                        pushManager.isPushEnabled = false
                        store.reset()

                    }
                    else -> Unit
                }

                // Reached only when no exception left the branch above.
                request?.isSuccessful = true
            } catch (e: Exception) {
                LogUtils.log(
                    RequestHandlerTask::class.java,
                    Level.ERROR,
                    "Problem handling request: $request",
                    e
                )
                // The exception is kept on the request so requestComplete can tell failure apart,
                // while the same request object is still returned.
                request?.exception = e
            }
            request
        }
    }
    
    /**
     * Throws instead of returning a flag so that the surrounding try in doInBackground turns a
     * lost connection into a recorded exception.
     */
    private fun ensureNetworkConnection() {
        if (!manager.isConnected) {
            throw NotConnectedException()
        }
    }

    /**
     * Registration happens at most once per call, and only while the stored setting says the
     * device is unregistered.
     */
    private fun ensureDeviceRegistered(progressCallback: ((RequestProgress?) -> Unit)?) {
        if (!userSettings.isDeviceRegistered) {
            register(progressCallback)
        }
    }

    private fun register(progressResult: ((RequestProgress?) -> Unit)?) {

        // The Register state is reported before the connection check, so the register message
        // shows even when registration then fails for lack of network.
        val progress = RequestProgress()
        progress.state = RequestProgress.RequestState.Register
        progressResult?.invoke(progress)

        // Register with the server.
        ensureNetworkConnection()
        val registerDeviceInformation =
            reconciler.register()
        val supportInfo = registerDeviceInformation.supportInfo
        // Support info replaces the stored value only when the server sent one and the
        // ignore_support_info resource flag is false.
        if (supportInfo != null && !Constants.getBoolean(R.bool.ignore_support_info)) {
            userSettings.supportInfo = supportInfo
        }
    }
}
