/*
 * Keeps attachments in memory: it always supplies an in-memory IOHelper and always reports SD
 * writes as allowed.
 */
package com.cytario.prontoforms.inmemoryhelpers

import android.content.Context

import com.cytario.forms.manage.AttachmentStore

class InMemoryAttachmentStore(val context: Context) : AttachmentStore(context) {

    override fun ioHelper(): IOHelper {
        return IOHelper(true)
    }

    override fun canWriteSDFile(): Boolean {
        return true
    }


}
