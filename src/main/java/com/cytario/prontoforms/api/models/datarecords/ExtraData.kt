/*
 * Per-answer extra state kept only to migrate legacy data. Every field starts as null or false.
 */
package com.cytario.prontoforms.api.models.datarecords

@Deprecated("Only for migration from legacy code")
class ExtraData {
    var extraSelection: String? = null
    var row: Map<String, String>? = null
    var rows: List<Map<String, String>>? = null
    var extraDataAttachment: List<ExtraDataAttachment>? = null
    var errorAnswer: String? = null
    var gpsEnabled = false
    var commentVisible = false
    var deniedPermission: String? = null
}
