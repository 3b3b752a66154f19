/*
 * Holds the single table that maps an integer request code to the factory that builds the matching
 * request object. Each entry pairs a code constant from AbstractRequest with the factory returned
 * by that request class's createFactory. A caller such as MultiSelectLookupRequest.launch
 * therefore passes only a code, and the factory is chosen from this table. Any request type
 * reached through a code needs an entry here, because a code with no entry returns null from a map
 * lookup.
 */
package com.cytario.prontoforms.requests

import kotlin.jvm.JvmField

/**
 * The class has no instance members; everything it provides lives in its companion object.
 */
class RequestFactories {
    companion object {
        @JvmField
        val FACTORIES: Map<Int, AbstractRequest.RequestFactory> = mapOf(
            AbstractRequest.REQUEST_ACTIVITY_BARCODE to ActivityBarcodeRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_INTERNAL_BARCODE to ActivityInternalBarcodeRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_RECORD_AUDIO to ActivityAudioRecordingRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_EDIT_AUDIO to ActivityAudioEditRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_SKETCHPAD to ActivitySketchPadRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_FILEBROWSER to ActivityFileBrowserRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_CAMERA to ActivityCameraRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_INTERNAL_CAMERA to ActivityInternalCameraRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_CONTACT_PICKER to ActivityContactPickerRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_IMAGE_PREVIEW to ActivityImagePreviewRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_SIGNATURE to ActivitySignatureRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_REPEAT_SECTION to ActivityRepeatSectionRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_REPEAT_SUMMARY to ActivityRepeatSummaryRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_SKETCHPAD_MAP to ActivitySketchPadMapRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_GEO_MAP to ActivityGeoMapRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_DOCUMENT_PICKER to ActivityDocumentPickerRequest.createFactory(),
            AbstractRequest.REQUEST_ACTIVITY_IMAGE_PICKER to ActivityImagePickerRequest.createFactory(),

            AbstractRequest.REQUEST_DIALOG_CONTACT_PICKER to DialogContactPickerRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_DATE_PICKER to DialogDatePickerRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_TIME_PICKER to DialogTimePickerRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_DROPDOWN to DialogDropdownRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_MULTI_SELECT to DialogMultiSelectRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_LAUNCH_CAMERA to DialogLaunchCameraRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_LAUNCH_SKETCHPAD to DialogLaunchSketchPadRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_RESOURCE_PICKER to DialogResourcePickerRequest.createFactory(),
            AbstractRequest.REQUEST_LOOKUP_MULTISELECT to com.cytario.prontoforms.requests.MultiSelectLookupRequest.createFactory(),
            AbstractRequest.REQUEST_LOOKUP to com.cytario.prontoforms.requests.LookupRequest.createFactory(),

            AbstractRequest.REQUEST_DIALOG_OVERWRITE to DialogOverwriteRequest.createFactory(),
            AbstractRequest.REQUEST_GEO_UPDATE to GeoUpdateRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_REMOVE to DialogRemoveRequest.createFactory(),
            AbstractRequest.REQUEST_EMAIL_LAUNCH to EmailRequest.createFactory(),
            AbstractRequest.REQUEST_HELP_LAUNCH to HelpRequest.createFactory(),
            AbstractRequest.REQUEST_PHONE_LAUNCH to PhoneRequest.createFactory(),
            AbstractRequest.REQUEST_URL_LAUNCH to URLRequest.createFactory(),
            AbstractRequest.REQUEST_DIALOG_ADD_REPEAT_ROWS to DialogAddRepeatRowsRequest.createFactory(),
            AbstractRequest.REQUEST_GALLERO_SCAN_DOCUMENT to GalleroScanRequest.createFactory()
        )
    }
}
