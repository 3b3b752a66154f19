/*
 * Holds one form definition as read-only data: most settings are nullable properties with private
 * setters, while views, exceptions, triggers and tags are lists that start empty and so are never
 * null. The extension functions in FormModelKt read views to search the form's questions by
 * control type. A null setting here means the value was never filled, not false or zero.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class FormModel {

    var identifier: String? = null
        private set
    var formIdentifier: String? = null
        private set
    var name: String? = null
        private set
    var description: String? = null
        private set

    /**
     * Only the first entry of this list is searched by firstQuestionOrNull, so questions in later
     * views are never visited.
     */
    val views: List<View> = emptyList()
    val exceptions: List<ValidationExceptionCategory> = emptyList()

    var disableDataRecordStorage: Boolean? = null
        private set
    var deleteAttachmentsAfterSubmit: Boolean? = null
        private set
    var disableDataRecordStorageIdleTimeout: Int? = null
        private set
    var initiationMethod: String? = null
        private set
    var maxDrSizeInKb: String? = null
        private set
    var formSpace: FormSpace? = null
        private set

    var geoStampEnabled: Boolean? = null
        private set
    var iteration: Int? = null
        private set
    var state: String? = null
        private set

    var clearSkippedPageValues: Boolean? = null
        private set
    var dispatchDeclinable: Boolean? = null
        private set
    var appToApp: AppToApp? = null
        private set
    var teamwork: Teamwork? = null
        private set

    var dataRecordNameFormat: String? = null
        private set
    var indexPageEnabled: Boolean? = null
        private set
    var summaryPageEnabled: Boolean? = null
        private set
    var summaryPageSharingEnabled: Boolean? = null
        private set

    val triggers: List<Trigger> = emptyList()
    val tags: List<String> = emptyList()
}
