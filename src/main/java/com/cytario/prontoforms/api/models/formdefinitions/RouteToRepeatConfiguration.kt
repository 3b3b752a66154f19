package com.cytario.prontoforms.api.models.formdefinitions

/**
 * The allow flags are nullable; null means unset rather than false.
 */
class RouteToRepeatConfiguration {
    /**
     * Identifier of the target section.
     */
    var sectionId: String? = null
        private set

    /**
     * Section question identifiers used as the row key.
     */
    val rowKey: List<String> = listOf()

    // Control which operations are allowed in the
    // current Route To.
    var allowAdd: Boolean? = null
        private set
    var allowUpdate: Boolean? = null
        private set
    var allowDelete: Boolean? = null
        private set

    var messages: RouteToRepeatMessages? = null
        private set
}
