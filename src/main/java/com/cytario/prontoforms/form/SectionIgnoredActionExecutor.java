/*
 * Action that sets the target section's ignored flag to the fixed value chosen at construction
 * whenever it is executed.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.SectionWrapper;

/**
 * Sets the ignored state of the target section
 */
public class SectionIgnoredActionExecutor extends ActionExecutor<SectionWrapper> {

    private boolean mSectionIgnored;

    public SectionIgnoredActionExecutor(SectionWrapper targetSectionWrapper, boolean sectionIgnored) {
        super(targetSectionWrapper);
        mSectionIgnored = sectionIgnored;
    }

    @Override
    public void execute() {
        getTargetWrapper().setIgnored(mSectionIgnored);
    }

    @Override
    public String toString() {
        // Example: for a section named Site and false, this gives "Set section [Site] NOT
        // ignored".
        return String.format("Set section [%s] %signored", getTargetWrapper().getSection().getName()
            , mSectionIgnored ? "" : "NOT ");
    }

    @Override
    boolean changesAnswer() {
        // Reports an answer change for both flag values.
        return true;
    }
}
