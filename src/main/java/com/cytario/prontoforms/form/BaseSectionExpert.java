/*
 * Base for experts bound to a section of type SW, keeping the data record alongside the target so
 * subclasses can reach record-wide state through getDataRecordWrapper.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.SectionWrapper;

/**
 * Base expert for the <emphasis>SectionWrapper</emphasis>
 */
public abstract class BaseSectionExpert<SW extends SectionWrapper> extends FormExpert<SW> {
    private final DataRecordWrapper mDataRecordWrapper;

    public BaseSectionExpert(DataRecordWrapper dataRecordWrapper, SW targetWrapper) {
        super(targetWrapper);
        mDataRecordWrapper = dataRecordWrapper;
    }

    protected DataRecordWrapper getDataRecordWrapper() {
        return mDataRecordWrapper;
    }
}
