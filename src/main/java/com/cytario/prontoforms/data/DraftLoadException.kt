/*
 * An exception for a draft that failed to load, carrying the draft's record metadata.
 */
package com.cytario.prontoforms.data

import com.cytario.forms.DataRecordMetadata
import com.cytario.forms.FormLoadException

open class DraftLoadException @JvmOverloads constructor(
    message: String? = null,
    throwable: Throwable? = null,
    val metadata: DataRecordMetadata?
) : FormLoadException(message, throwable) {

    /**
     * False when metadata is null.
     */
    val isDispatched: Boolean
        get() = metadata?.isDispatched ?: false

}
