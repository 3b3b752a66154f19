/*
 * Answer provider for a single-choice button group question that has no free-text other value. The
 * init block turns the configured options into displayed choice strings, formatting currency and
 * decimal values by the question's data type, and stores the options array. createAnswersMetadata
 * reports the chosen option's display text and index.
 */
package com.cytario.prontoforms.form

import com.cytario.forms.QuestionDataType
import com.cytario.forms.QuestionWrapper
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata
import com.cytario.prontoforms.api.models.formdefinitions.ButtonGroupOption
import com.cytario.prontoforms.utils.NumberUtils

class ButtonGroupAnswerProvider(question: QuestionWrapper) : ExclusiveChoiceAnswerProvider(question) {
    override fun getOther(): String? {
        return null
    }

    /**
     * Other text is discarded, so getOther always returns null.
     */
    override fun setOther(other: String?, answerOrigin: AnswerProvider.AnswerOrigin?) {}

    override fun getSelectedOption(): ButtonGroupOption? {
        return super.getSelectedOption() as ButtonGroupOption?
    }

    override fun createAnswersMetadata(): List<AnswerMetadata> {
        // An unanswered question gives an empty list; an answered one gives exactly one entry.
        if (!isAnswered)
            return emptyList()
        val metadata = AnswerMetadata()
        addSingleValidationException(metadata)
        val selectedOption = getSelectedOption()
        metadata.display = selectedOption?.display
        metadata.optionIndex = selectedIndex
        return mutableListOf(metadata)
    }

    init {
        // A null option list yields an empty choices array.
        val buttonGroupOptions =
                question.controlConfiguration.options as List<ButtonGroupOption>?
                        ?: emptyList()

        //Populate the string options
        choices = arrayOfNulls(buttonGroupOptions.size)
        var i = 0
        for (option in buttonGroupOptions) {
            // The data type decides the format, so a choice string can differ from the option's
            // raw value.
            if(QuestionDataType.CURRENCY.isType(question.dataType)) {
                choices[i++] = NumberUtils.formatCurrencyNumber(option.value)
            }else if(QuestionDataType.DECIMAL.isType(question.dataType)){
                choices[i++] = NumberUtils.formatDecimalNumber(option.value, question.minDecimalPlaces, question.maxDecimalPlaces)
            }else {
                choices[i++] = option.value
            }
        }
        this.mAllOptions = buttonGroupOptions.toTypedArray()
    }
}
