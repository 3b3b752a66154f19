/*
 * Configures a select question's choices: fixed values, a source id with display and value
 * headers, filters, sort orders, a location filter, extra answers and repeat rows. SelectOption
 * and SortOrder are Serializable as well.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

class SelectData : Serializable {
    var values: List<SelectOption>? = null
        private set
    /**
     * sourceId and displayHeaderId default to an empty string, never null.
     */
    val sourceId: String = ""
    var hideDuplicateRows: Boolean? = null
        private set
    val displayHeaderId: String = ""
    var submitFullRow: Boolean? = null
        private set
    var valueHeaderId: String? = null
        private set
    var locationFilter: LocationFilter? = null
        private set
    val filters: List<Filter> = listOf()
    val orders: List<SortOrder> = listOf()
    val additionalAnswers: List<AdditionalAnswer> = mutableListOf()
    var allowOtherResponse: Boolean? = null
        private set
    val additionalRepeatRows: List<AdditionalRepeatRow> = listOf()
    var selectDataType: String? = null
        private set
}
