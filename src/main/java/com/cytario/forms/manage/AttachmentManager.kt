/*
 * Picks an attachment store for an activity: the shared singleton normally, or a new in-memory
 * store when the activity reports being in memory.
 */
package com.cytario.forms.manage

import android.app.Activity
import com.cytario.prontoforms.common.extensions.isInMemory
import com.cytario.prontoforms.inmemoryhelpers.InMemoryAttachmentStore

class AttachmentManager(private val activity: Activity) {

fun getAttachmentStore(): AttachmentStore {
    return if (!activity.isInMemory()) {
        AttachmentStore.getInstance()
    } else {
        InMemoryAttachmentStore(activity.applicationContext)
    }
}
}
