/*
 * Converts data records between the legacy model and the current DataRecordModel, in both
 * directions. Times are reparsed through DateTimeUtil: legacy times carry a zone, and current
 * times are stored in UTC. The current page is a page index on the legacy side and a page id on
 * the current side. The current status string comes from the metadata's format.
 */
@file:JvmName("DataRecordModelKt")

package com.cytario.prontoforms.api.models.datarecords

import com.cytario.forms.DataRecordMetadata
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.utils.DateTimeUtil
import org.slf4j.event.Level

/**
 * Reformats a zoned legacy time as the same instant written in UTC.
 */
private fun fromLegacyToCurrentTime(time: String): String {
    val legacyTime = DateTimeUtil.parseDateTimeWithTimeZone(time)
    return DateTimeUtil.formatDateTimeToUTC(legacyTime)
}

/**
 * DISPATCHED and UPLOAD each split on a metadata flag, and null metadata counts as that flag being
 * false. Formats not listed here give null.
 */
fun DataRecordMetadata.DataRecordFormat.toStatus(metadata: DataRecordMetadata?): DataRecordStatus? {
    return when (this) {
        DataRecordMetadata.DataRecordFormat.OPEN -> DataRecordStatus.AutoSaved
        DataRecordMetadata.DataRecordFormat.DRAFT -> DataRecordStatus.Saved
        DataRecordMetadata.DataRecordFormat.DISPATCHED -> {
            val isEditRequested = metadata?.isEditRequested ?: false
            if (isEditRequested) DataRecordStatus.Edit else DataRecordStatus.Dispatched
        }
        DataRecordMetadata.DataRecordFormat.UPLOAD -> {
            val isDeclined = metadata?.isDeclined ?: false
            if (isDeclined) DataRecordStatus.DispatchDeclined else DataRecordStatus.Complete
        }
        DataRecordMetadata.DataRecordFormat.INCOMPLETE -> DataRecordStatus.Incomplete
        else -> null
    }
}

/**
 * The first UpdateInfo takes the metadata start time and the second takes the legacy timestamp,
 * both attributed to userId. A pageIndex outside the list, such as -1, gives a null current page
 * id through getOrNull.
 */
fun LegacyDataRecordModel.toCurrentModel(metadata: DataRecordMetadata?, userId: String?): DataRecordModel {
    return DataRecordModel(
        metadata?.clientUniqueId,
        UpdateInfo(userId, metadata?.startTime?.let { DateTimeUtil.formatDateTimeToUTC(it) }),
        UpdateInfo(userId, this.timestamp?.time?.let { fromLegacyToCurrentTime(it) }),
        iterationId,
        identifier,
        geoStamp,
        name,
        toPages(pages),
        metadata?.format?.toStatus(metadata)?.toString(),
        declined,
        timestamp?.zone,
        DataRecordModel.ViewState(pages.getOrNull(pageIndex)?.pageId),
        DataRecordModel.DeviceSideState(totalFileSize)
    )
}

private fun fromCurrentToLegacyTime(time: String): String {
    val utcTime = DateTimeUtil.parseDateTimeFromUTC(time)
    return DateTimeUtil.formatDateTimeWithTimeZone(utcTime)
}

/**
 * Returns -1 when no page id is set, when pages is null, or when no page matches. Otherwise it
 * returns the position of the first page with that id.
 */
private fun DataRecordModel.extractCurrentPageIndex(): Int {
    val currentPageId = (this.viewState?.currentPageId)
    var pageIndex = -1
    if (currentPageId != null) {
        pageIndex = this.pages?.indexOfFirst {p -> (currentPageId == p.pageId)}?: -1
    }
    LogUtils.log(DataRecordModel::class.java, Level.INFO, "Current page index: $pageIndex")
    return pageIndex
}

/**
 * viewId is always empty. A missing last-modified timestamp gives a null legacy timestamp. Missing
 * pages and file size become an empty list and 0.
 */
fun DataRecordModel.toLegacyModel(): LegacyDataRecordModel {
    return LegacyDataRecordModel(
        timestamp = this.lastModified?.timestamp?.let { TimeStamp(fromCurrentToLegacyTime(it), this.timeZone) },
        iterationId = this.iterationId,
        geoStamp = this.geoStamp,
        identifier = this.serverDataRecordId,
        name = this.name,
        viewId = "",
        pages = toLegacyPages(this.pages ?: emptyList()).toMutableList(),
        pageIndex = this.extractCurrentPageIndex(),
        declined = this.declined,
        totalFileSize = this.deviceSideState?.totalFileSize ?: 0
    )
}
