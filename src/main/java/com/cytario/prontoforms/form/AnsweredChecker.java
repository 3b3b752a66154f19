/*
 * Condition checker for the "is answered" and "is not answered" operators on one question.
 * validate rejects question types outside a fixed list, and check compares the requested polarity
 * with whether the question has a compatible answer.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;

import java.util.Arrays;
import java.util.List;

import static com.cytario.forms.QuestionType.*;

class AnsweredChecker extends OperatorChecker {
    /**
     * The question types allowed for these operators; validate rejects any other type.
     */
    private static final List<QuestionType> VALID_QUESTION_TYPES = Arrays.asList(
            TEXTBOX, TEXTAREA,
            DROPDOWN, RADIOBUTTON, MULTISELECT,
            LOOKUP_DROPDOWN, LOOKUP_RADIOBUTTON, LOOKUP_MULTISELECT,
            BUTTONGROUP, DURATION, DATETIME, DATE, TIME,
            GEOCONTROL, AUDIOCONTROL, FILEUPLOAD, CAMERA, SKETCHPAD, SIGNATURE, BARCODE
    );
    private final boolean mPositiveCheck;

    AnsweredChecker(QuestionWrapper question, boolean positiveCheck) {
        super(question);
        mPositiveCheck = positiveCheck;
    }

    @Override
    protected String getOperatorString() {
        return mPositiveCheck ? "is answered" : "is not answered";
    }

    @Override
    protected boolean isDataTypeSupported(QuestionDataType qdt) {
        // every data type supports is answered, is not answered
        return true;
    }

    @Override
    public void validate() throws FormLoadException {
        super.validate();

        // The base validation runs first, then the type check, which throws FormLoadException
        // naming the question label and type.
        if (!VALID_QUESTION_TYPES.contains(QuestionType.fromValue(mQuestion.getType()))) {
            throw new FormLoadException(String.format("Unsupported question type for question '%s': %s",
                    mQuestion.getLabel(), mQuestion.getType()));
        }
    }

    @Override
    public boolean check() {
        super.check();

        // For example, a "not answered" check on an answer with an INCOMPATIBLE_DATA_TYPE error is
        // true, because that answer does not count as compatible.
        return mPositiveCheck == mQuestion.hasCompatibleAnswer();
    }

}
