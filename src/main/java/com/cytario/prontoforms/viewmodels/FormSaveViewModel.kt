/*
 * Turns a user's form action into a Request kept in saveRequest, builds a DataRecord in the
 * matching format and hands both to FormSaveTask, which writes through ApplicationStore on an IO
 * coroutine. For save, discard, upload and transfer, completeForm first prepares the wrapper: it
 * clears geo questions, sets the location unless discarding, clears scanned pages and marks saving
 * in progress. When the store call returns, the request is posted to formLiveData on the main
 * thread. dataRecordWrapper must be set before any action is called.
 */
package com.cytario.prontoforms.viewmodels

import android.Manifest

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cytario.forms.DataRecord
import com.cytario.forms.DataRecordMetadata
import com.cytario.forms.DataRecordWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.forms.manage.ReconcileEventListener
import com.cytario.forms.manage.Reconciler
import com.cytario.forms.manage.Request
import com.cytario.prontoforms.Constants
import com.cytario.prontoforms.GeoManager
import com.cytario.prontoforms.RestrictionSettings
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.utils.PermissionUtils

import io.gallero.example.repository.PageRepository

import java.lang.ref.WeakReference
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.slf4j.event.Level

class FormSaveViewModel : ViewModel() {

    val formLiveData: MutableLiveData<Request> = MutableLiveData()
    /**
     * Set by uploadDataRecords and cleared by uploadFinish; while it is true, onCleared leaves the
     * reconciler's listener registered so upload events can still be delivered.
     */
    var isSendingTempDataRecord: Boolean = false
        private set

    private val reconciler = Reconciler()
    private var saveRequest: Request? = null
    var dataRecordWrapper: DataRecordWrapper? = null

    /**
     * Like the other action methods, this does nothing while dataRecordWrapper is null.
     */
    fun save() {
        dataRecordWrapper?.let {
            saveRequest = Request.Save(it)
            completeForm()
        }
    }

    fun discard() {
        dataRecordWrapper?.let {
            saveRequest = Request.SingleDiscard(it)
            completeForm()
        }
    }

    fun upload() {
        dataRecordWrapper?.let {
            LogUtils.log(FormSaveViewModel::class.java, Level.INFO, "Start upload request")
            saveRequest = Request.Upload(it)
            completeForm()
        }
    }

    fun transfer() {
        dataRecordWrapper?.let {
            LogUtils.log(FormSaveViewModel::class.java, Level.INFO, "Start transfer request")
            saveRequest = Request.Transfer(it)
            completeForm()
        }
    }

    /**
     * Calls onCompleteForm directly, so it skips the in-progress guard, location stamping, page
     * clearing and timestamp; repeated calls each start another save.
     */
    fun saveSummary() {
        dataRecordWrapper?.let {
            saveRequest = Request.SaveSummary(it)
            onCompleteForm()
        }
    }

    fun registerEventListener(handler: ReconcileEventListener?) {
        reconciler.registerEventListener(handler)
    }

    fun setRestrictionSettings(restrictionSettings: RestrictionSettings?) {
        reconciler.setRestrictionSettings(restrictionSettings)
    }

    fun uploadDataRecords(uploads: List<DataRecordMetadata>?) {
        isSendingTempDataRecord = true
        reconciler.uploadDataRecords(uploads)
    }

    fun uploadFinish() {
        isSendingTempDataRecord = false
    }

    override fun onCleared() {
        super.onCleared()
        if (!isSendingTempDataRecord) {
            reconciler.unregisterEventListener()
        }
    }

    private fun completeForm() {
        // isSavingInProgress is set to true below and never reset here, so a second save, upload
        // or transfer on the same wrapper is ignored.
        dataRecordWrapper?.let { wrapper ->
            if (!wrapper.isSavingInProgress) {
                GeoManager.getInstance().removeAllQuestions()

                if (saveRequest !is Request.Discard) {
                    wrapper.geoAnswer?.let { geoAnswer ->
                        val location = GeoManager.getInstance().validLocation
                        // Sets the location when there is a valid fix or fine location permission
                        // is granted. Otherwise it records the denied permission first, then still
                        // sets the location, which may be null.
                        if (location != null || PermissionUtils.hasPermission(Constants.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            geoAnswer.setLocation(location, Constants.getContext())
                        } else {
                            geoAnswer.setDeniedPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            geoAnswer.setLocation(location, Constants.getContext())
                        }
                    }
                }

                // Clearing pages is best effort: a failure is only logged and saving continues.
                try {
                    PageRepository.clearPages(Constants.getContext())
                } catch (e: Exception) {
                    LogUtils.log(FormSaveViewModel::class.java, Level.WARN, "Could not clear scanned documents", e)
                }

                wrapper.lastModified = Date()
                wrapper.isSavingInProgress = true

                onCompleteForm()
            }
        }
    }

    private fun onCompleteForm() {
        // Picks the record format from the request type: Save gives DRAFT, Upload gives UPLOAD,
        // Transfer gives INCOMPLETE and SaveSummary gives OPEN. Any other request gives a null
        // record.
        val dataRecord = when (saveRequest) {
            is Request.Save -> {
                (saveRequest as Request.Save).dataRecordWrapper
                        ?.createDataRecord(DataRecordMetadata.DataRecordFormat.DRAFT)
            }
            is Request.Upload -> {
                (saveRequest as Request.Upload).dataRecordWrapper
                        ?.createDataRecord(DataRecordMetadata.DataRecordFormat.UPLOAD)
            }
            is Request.Transfer -> {
                (saveRequest as Request.Transfer).dataRecordWrapper
                        ?.createDataRecord(DataRecordMetadata.DataRecordFormat.INCOMPLETE)
            }
            is Request.SaveSummary -> {
                (saveRequest as Request.SaveSummary).dataRecordWrapper
                        ?.createDataRecord(DataRecordMetadata.DataRecordFormat.OPEN)
            }
            else -> null
        }

        // Copies the new record's status onto the request, so observers of formLiveData can read
        // it; a null record leaves the status null.
        saveRequest?.dataRecordStatus = dataRecord?.metadata?.status

        // The task captures the current saveRequest, so a later action that replaces saveRequest
        // does not change this run.
        FormSaveTask(formLiveData, saveRequest).execute(dataRecord)
    }

    internal class FormSaveTask(formLiveData: MutableLiveData<Request>?, private val request: Request?) {

        /**
         * A weak reference, so the task does not keep the LiveData reachable; if it has been
         * collected, the result is silently dropped.
         */
        private val formLiveData: WeakReference<MutableLiveData<Request>?> = WeakReference(formLiveData)

        fun execute(dataRecord: DataRecord?) {
            // This scope is not tied to the view model, so the store work continues after
            // onCleared.
            CoroutineScope(Dispatchers.IO).launch {
                // Processes pending store updates before applying this request.
                ApplicationStore.getInstance().processPendingUpdates()

                if (request is Request.Discard) {
                    val metadata = request.dataRecordMetadata
                    // The discard path forces the metadata format to OPEN before calling
                    // requestDiscard.
                    metadata.format = DataRecordMetadata.DataRecordFormat.OPEN
                    ApplicationStore.getInstance().requestDiscard(metadata)
                } else if (request is Request.Save || request is Request.SaveSummary) {
                    ApplicationStore.getInstance().saveDraft(dataRecord)
                } else if (request is Request.Upload || request is Request.Transfer) {
                    ApplicationStore.getInstance().requestSaveUpload(dataRecord)
                }

                // setValue must run on the main thread, so posting the request switches off the IO
                // dispatcher.
                withContext(Dispatchers.Main) {
                    formLiveData.get()?.setValue(request)
                }
            }
        }
    }
}
