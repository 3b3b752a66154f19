/*
 * Legacy shape of a data record. A pageIndex of -1 means no current page, and pages starts as an
 * empty mutable list.
 */
package com.cytario.prontoforms.api.models.datarecords

class LegacyDataRecordModel(
    var timestamp: TimeStamp? = null,
    var iterationId: String? = null,
    var geoStamp: GeoStampAnswer? = null,
    var identifier: String? = null,
    var name: String? = null,
    var viewId: String? = null,
    var pages: MutableList<LegacyPage> = mutableListOf(),
    var pageIndex: Int = -1,
    var declined: String? = null,
    var totalFileSize: Int = 0
)
