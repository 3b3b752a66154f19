package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

/**
 * A serializable filter entry that names a header or a question, with a match mode and a filter
 * string.
 */
class Filter : Serializable {
    val type: String? = null
    val headerId: String? = null
    val questionId: String = ""
    val match: String = ""
    val filterString: String = ""
    /**
     * Matching is case-sensitive unless this flag is set. The three String fields above default to
     * empty, not null.
     */
    val caseInsensitive = false
}
