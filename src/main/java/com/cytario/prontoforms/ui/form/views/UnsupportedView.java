/*
 * Fallback question view that shows a fixed not-supported layout and has no lock icon. Its factory
 * accepts any question.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.View;
import android.view.ViewGroup;

import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;

public class UnsupportedView extends QuestionView {

    /**
     * canUseFor returns true for every question, so this factory matches any question it is
     * checked against.
     */
    public static class Factory extends QuestionViewFactory {

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new UnsupportedView(parent);
        }

        @Override
        protected boolean canUseFor(QuestionWrapper question) {
            return true;
        }
    }

    public UnsupportedView(ViewGroup parent) {
        super(parent);
        initializeUnsupportedView();
    }

    private void initializeUnsupportedView() {
        addContentView(R.layout.question_not_supported);
    }

    @Override
    protected View getLockView() {
        return null;
    }
}
