/*
 * Item reference metadata: flags, tags, dependencies, dispatch data and identity; most fields are
 * nullable, while lastUpdated and topLevel default to zero and false.
 */
package com.cytario.prontoforms.api.models.items

class ItemRef {

    val disableDataRecordStorage: Boolean? = null
    val submittedProtocolVersion: String? = null
    val lastUpdated: Long = 0
    val edit: Boolean? = null
    val tags: List<String> = emptyList()
    val dependencies: Array<String>? = null
    val topLevel: Boolean = false
    val dataRecordStatus: String? = null
    val dispatchMetadata: DispatchMetadata? = null
    val identifier: String? = null
    val type: String? = null
    val name: String? = null
}
