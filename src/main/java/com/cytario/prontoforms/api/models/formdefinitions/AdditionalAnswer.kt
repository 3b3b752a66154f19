/*
 * A serializable pair of ids, used in AdditionalRepeatRow's additionalAnswers list.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

class AdditionalAnswer : Serializable {
    val headerToUseId: String? = null
    val questionToFillId: String? = null
}
