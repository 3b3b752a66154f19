/*
 * Builds the not-found error raised when a data record lookup fails, only through factory methods,
 * since the constructor is private. Each factory fills the message plus just the fields for its
 * kind of lookup and leaves the rest null. Every instance passes null metadata to
 * DraftLoadException.
 */
package com.cytario.prontoforms

import com.cytario.forms.FormLoadException
import com.cytario.prontoforms.data.DraftLoadException

class DataRecordNotFoundException private constructor(
    message: String,
    val dispatched: Boolean? = null,
    val dataRecordId: String? = null,
    val dispatchedDataRecordId: String? = null,
    val clientDataRecordId: String? = null,
    val tags: List<String>? = null,
    val name: String? = null
) : DraftLoadException(message, metadata = null) {
    companion object {
        /**
         * Message text comes from FormLoadException's name-and-tags helper, and dispatched is
         * passed through as given, so it may be null.
         */
        fun createByNameAndTags(dispatched: Boolean?, name: String?, tags: List<String>?) =
                DataRecordNotFoundException(FormLoadException.createByNameAndTags("Data record with", name, tags),
                                            dispatched, name = name, tags = tags)

        @JvmStatic
        fun createByClientId(clientDataRecordId: String?, isOutbox: Boolean): DataRecordNotFoundException
                = DataRecordNotFoundException(String.format(if (isOutbox) "Outbox data record with client id '%s' not found"
                                                            else "Data record with client id '%s' not found", clientDataRecordId),
                                              clientDataRecordId = clientDataRecordId)

        /**
         * For example, id "42" gives "Data record with id '42' not found"; a null id is formatted
         * as the text null.
         */
        @JvmStatic
        fun createByDataRecordId(dataRecordId: String?) =
                DataRecordNotFoundException(String.format("Data record with id '%s' not found", dataRecordId),
                                            dataRecordId = dataRecordId)

        @JvmStatic
        fun createByDispatchedId(dispatchDataRecordId: String?) =
                DataRecordNotFoundException(String.format("Dispatched data record with id '%s' not found", dispatchDataRecordId),
                                            dispatched = true, dispatchedDataRecordId = dispatchDataRecordId)
    }
}
