/*
 * Mutable data record holding ids, open and modify info, a geo stamp, pages, status and two nested
 * state holders.
 */
package com.cytario.prontoforms.api.models.datarecords

class DataRecordModel(
    var clientDataRecordId: String? = null,
    var initialOpen: UpdateInfo? = null,
    var lastModified: UpdateInfo? = null,
    var iterationId: String? = null,
    var serverDataRecordId: String? = null,
    var geoStamp: GeoStampAnswer? = null,
    var name: String? = null,
    var pages: List<Page>? = null,
    var status: String? = null,
    var declined: String? = null,
    var timeZone: String? = null,
    var viewState: ViewState? = null,
    var deviceSideState: DeviceSideState? = null
) {
    class ViewState(var currentPageId: String? = null)

    /**
     * Unlike the other fields, totalFileSize defaults to 0 rather than null.
     */
    class DeviceSideState(var totalFileSize: Int? = 0)
}
