package com.cytario.prontoforms.requests

import kotlin.jvm.JvmField

/**
 * Maps each request code to the factory that builds its request, so a code used with
 * startActivityForResult or launchRequest can be turned back into the matching request object.
 */
class RequestFactories {
    companion object {
        /**
         * JvmField exposes the map as a plain static field, so Java callers read it directly
         * without a getter.
         */
        @JvmField
        val FACTORIES: Map<Int, AbstractRequest.RequestFactory> = mapOf(
            106 to ActivityBarcodeRequest.createFactory(),
            119 to ActivityInternalBarcodeRequest.createFactory(),
            110 to ActivityAudioRecordingRequest.createFactory(),
            117 to ActivityAudioEditRequest.createFactory(),
            105 to ActivitySketchPadRequest.createFactory(),
            101 to ActivityFileBrowserRequest.createFactory(),
            100 to ActivityCameraRequest.createFactory(),
            118 to ActivityInternalCameraRequest.createFactory(),
            102 to ActivityContactPickerRequest.createFactory(),
            103 to ActivityImagePreviewRequest.createFactory(),
            104 to ActivitySignatureRequest.createFactory(),
            111 to ActivityRepeatSectionRequest.createFactory(),
            112 to ActivityRepeatSummaryRequest.createFactory(),
            113 to ActivitySketchPadMapRequest.createFactory(),
            114 to ActivityGeoMapRequest.createFactory(),
            115 to ActivityDocumentPickerRequest.createFactory(),
            116 to ActivityImagePickerRequest.createFactory(),

            209 to DialogContactPickerRequest.createFactory(),
            205 to DialogDatePickerRequest.createFactory(),
            206 to DialogTimePickerRequest.createFactory(),
            204 to DialogDropdownRequest.createFactory(),
            207 to DialogMultiSelectRequest.createFactory(),
            200 to DialogLaunchCameraRequest.createFactory(),
            201 to DialogLaunchSketchPadRequest.createFactory(),
            210 to DialogResourcePickerRequest.createFactory(),
            213 to com.cytario.prontoforms.requests.MultiSelectLookupRequest.createFactory(),
            212 to com.cytario.prontoforms.requests.LookupRequest.createFactory(),

            203 to DialogOverwriteRequest.createFactory(),
            5 to GeoUpdateRequest.createFactory(),
            202 to DialogRemoveRequest.createFactory(),
            300 to EmailRequest.createFactory(),
            301 to HelpRequest.createFactory(),
            302 to PhoneRequest.createFactory(),
            303 to URLRequest.createFactory(),
            304 to DialogAddRepeatRowsRequest.createFactory(),
            305 to GalleroScanRequest.createFactory()
        )
    }
}
