package com.cytario.prontoforms.api.models.datarecords

class Page(
    var pageId: String? = null,

    var pageLabel: String? = null,

    var sections: List<Section>? = null,

    val viewState: ViewState? = null,

    val deviceSideState: DeviceSideState? = null
) {
    /**
     * Defaults are ignored false and viewed true, matching the fallbacks used when a page has no
     * view state.
     */
    class ViewState(

        /**
         * Has this page been marked as ignored by the end-user?
         */
        var ignored: Boolean = false,

        /**
         * True when the user is on this page on the device.
         */
        var viewed: Boolean = true
    )

    class DeviceSideState
}
