/*
 * Base for experts bound to one question: it keeps the data record the question belongs to,
 * exposes the target as getQuestion, and reports that it changes answers unless a subclass
 * overrides that.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;

/**
 * Base expert for the <emphasis>QuestionWrapper</emphasis>
 */
public abstract class BaseQuestionExpert extends FormExpert<QuestionWrapper> {
    private final DataRecordWrapper mDataRecordWrapper;

    public BaseQuestionExpert(DataRecordWrapper dataRecordWrapper, QuestionWrapper targetWrapper) {
        super(targetWrapper);
        mDataRecordWrapper = dataRecordWrapper;
    }


    protected DataRecordWrapper getDataRecordWrapper() {
        return mDataRecordWrapper;
    }

    public QuestionWrapper getQuestion() {
        return getTargetWrapper();
    }

    @Override
    protected boolean changesAnswer() {
        return true;
    }
}
