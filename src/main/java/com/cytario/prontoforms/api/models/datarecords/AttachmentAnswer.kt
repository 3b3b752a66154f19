/*
 * Attachment described by its content type, filename and identifier.
 */
package com.cytario.prontoforms.api.models.datarecords

class AttachmentAnswer {
    var contentType: String? = null
    var filename: String? = null
    var identifier: String? = null
    var data: ByteArray? = null

    /**
     * True whenever data is set, even to an empty array.
     */
    fun isInMemory(): Boolean {
        return data != null
    }
}
