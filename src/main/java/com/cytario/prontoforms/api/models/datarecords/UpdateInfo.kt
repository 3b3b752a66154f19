/*
 * A mutable pair of user id and timestamp, both strings.
 */
package com.cytario.prontoforms.api.models.datarecords

data class UpdateInfo(
    var userId: String? = null,
    var timestamp: String? = null
)
