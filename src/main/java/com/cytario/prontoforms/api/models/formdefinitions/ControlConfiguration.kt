/*
 * Gathers every control setting for a question into one flat object. It covers button options,
 * calculation, concatenation and number-generation elements, initial values, attachment, picture
 * and audio options, date and duration references, scanning options and selection data.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class ControlConfiguration {
    val options: List<ButtonGroupOption>? = null
    val formula: String? = null
    /**
     * calculationElements and concatenationElements default to empty lists. The options and
     * numberGenerationElements fields default to null, so callers must null-check those two.
     */
    val calculationElements: List<CalculationElement> = ArrayList()
    val concatenationElements: List<ConcatenationElement> = ArrayList()
    val numberGenerationElements: List<NumberGenerationElement>? = null
    val initialValueSource: String? = null
    val initialValue: String? = null
    val secondInitialValue: String? = null
    val secondValueQuestionId: String? = null
    val attachmentButtonText: String? = null
    val targetQuestionId: String? = null
    val targetExceptionId: String? = null
    val alignment: String? = null
    val recapType: String? = null
    val thumbnail: Boolean? = null
    val allowMap: Boolean? = null
    val blackAndWhite: Boolean? = null
    val pictureQuality: String? = null
    /**
     * maxAttachments is stored as a String, so it must be parsed before any numeric comparison.
     */
    val maxAttachments: String? = null
    val audioFormat: String? = null
    val audioQuality: String? = null
    val type: String? = null
    val durationOperation: String? = null
    val startDate: QuestionDateReference? = null
    val endDate: QuestionDateReference? = null
    val duration: QuestionDurationReference? = null
    val commentQuestionId: String? = null
    /**
     * imageIds and scanOptions are arrays, so == compares them by identity, not by content.
     */
    val imageIds: Array<String>? = null
    /**
     * Plain Boolean flags such as this one default to false. Boolean? flags such as thumbnail stay
     * null until set, so null and false can mean different things.
     */
    val flipButtons: Boolean = false
    val allowUserSupplied: Boolean? = null
    val scanOptions: Array<String>? = null
    val allowEditValue: Boolean = false
    val selectData: SelectData? = null
    val keyboardType: String? = null
    val stepSize: Double? = null
    val allowBlankCanvas: Boolean? = null
    val aggregationType: String? = null
    val requireNewPicture: Boolean = false
}
