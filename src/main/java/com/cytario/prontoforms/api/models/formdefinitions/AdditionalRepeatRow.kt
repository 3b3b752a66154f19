/*
 * Serializable settings for one repeat row: source and section ids, a location filter, and lists
 * of AdditionalAnswer and Filter entries.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

class AdditionalRepeatRow : Serializable {
    val sourceId: String? = null
    val sectionToFillId: String? = null
    val locationFilter: String? = null
    /**
     * Both lists start out empty rather than null.
     */
    val additionalAnswers: List<AdditionalAnswer> = emptyList()
    val filters: List<Filter> = emptyList()
}
