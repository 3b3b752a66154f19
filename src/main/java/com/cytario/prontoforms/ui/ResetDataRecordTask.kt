/*
 * Resets a record's open snapshot version through ApplicationStore on the IO dispatcher and sets
 * its snapshotVersion to 0. It then notifies the callback on the main thread.
 */
package com.cytario.prontoforms.ui

import com.cytario.forms.DataRecordMetadata
import com.cytario.forms.manage.ApplicationStore

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResetDataRecordTask(callback: OnDataRecordResetCallback?) {
    interface OnDataRecordResetCallback {
        fun onDataRecordReset(metadata: DataRecordMetadata?)
    }

    private val weakCallback: WeakReference<OnDataRecordResetCallback?>

    init {
        // A weak reference does not keep the callback alive. If it has been collected, the
        // notification is skipped.
        weakCallback = WeakReference<OnDataRecordResetCallback?>(callback)
    }

    fun execute(metadata: DataRecordMetadata) {
        // A fresh scope is made on each call and never cancelled, so the reset finishes even if
        // the caller has gone.
        CoroutineScope(Dispatchers.IO).launch {
            ApplicationStore.getInstance().resetOpenDRSnapshotVersion(metadata)
            metadata.snapshotVersion = 0

            // Switch to Main thread to notify the callback
            withContext(Dispatchers.Main) {
                weakCallback.get()?.onDataRecordReset(metadata)
            }
        }
    }
}
