/*
 * Describes a change to one form question as an immutable event. A Builder collects which aspects
 * changed: answer, attribute, hidden state, collapsed state, filter or error message. The
 * constructor is private, so events can only be made through Builder.build(). The question may be
 * null, and isDataRecordLoading is fixed when the Builder is created, while every change flag
 * stays false until its setter is called.
 */
package com.cytario.prontoforms.form

import com.cytario.forms.QuestionWrapper

class QuestionEvent private constructor(
    val question: QuestionWrapper?,
    val isDataRecordLoading: Boolean,
    val isAnswerChanged: Boolean = false,
    val isAttributeChanged: Boolean = false,
    val isHiddenChanged: Boolean = false,
    val isCollapsedChanged: Boolean = false,
    val isFilterChanged: Boolean = false,
    val isErrorMessageChanged: Boolean = false
) {
    /**
     * Each setter stores its flag and returns the same Builder, so calls can be chained; setting a
     * flag twice keeps the last value.
     */
    class Builder constructor(private val question: QuestionWrapper?, private val dataRecordLoading: Boolean) {
        private var answerChanged = false
        private var attributeChanged = false
        private var hiddenChanged = false
        private var collapsedChanged = false
        private var filterChanged = false
        private var errorMessageChanged = false

        fun setAnswerChanged(answerChanged: Boolean): Builder {
            this.answerChanged = answerChanged
            return this
        }

        fun setAttributeChanged(attributeChanged: Boolean): Builder {
            this.attributeChanged = attributeChanged
            return this
        }

        /**
         * Despite the parameter name, this only sets the hidden flag and leaves attributeChanged
         * untouched.
         */
        fun setHiddenChanged(hiddenAttributeChanged: Boolean): Builder {
            this.hiddenChanged = hiddenAttributeChanged
            return this
        }

        fun setCollapsedChanged(collapsedChanged: Boolean): Builder {
            this.collapsedChanged = collapsedChanged
            return this
        }

        fun setFilterChanged(filterChanged: Boolean): Builder {
            this.filterChanged = filterChanged
            return this
        }

        fun setErrorMessageChanged(errorMessageChanged: Boolean): Builder {
            this.errorMessageChanged = errorMessageChanged
            return this
        }

        /**
         * Flags are read at call time, so calling build() again after more setters gives a
         * separate event with the newer values.
         */
        fun build(): QuestionEvent {
            return QuestionEvent(
                question, dataRecordLoading, answerChanged,
                attributeChanged, hiddenChanged, collapsedChanged, filterChanged, errorMessageChanged
            )
        }

    }
}
