/*
 * Serializable dispatch details; only status can be reassigned after construction.
 */
package com.cytario.prontoforms.api.models.items

import com.cytario.prontoforms.api.models.datarecords.Coordinates
import java.io.Serializable

class DispatchMetadata(
        val notes: String? = null,
        val priority: String? = null,
        val dueDate: Long? = null,
        val coordinates: Coordinates? = null,
        var status: Status? = null
) : Serializable {

    /**
     * Serializing this object also serializes coordinates, so Coordinates must be Serializable
     * when set.
     */
    enum class Status {
        EditRequested,
        Incomplete;
    }
}
