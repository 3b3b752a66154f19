/*
 * Checks a condition's rules container against a pages container; a condition without a rules
 * container always holds and has no question dependencies.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.PagesContainer;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.Condition;

import java.util.Collections;
import java.util.List;

public class ConditionChecker {
    private RulesContainerChecker mRulesContainerChecker;


    public ConditionChecker(Condition condition, PagesContainer pagesContainer)
            throws QuestionNotFoundException, FormLoadException {
        // The checker is built only when rules exist; a referenced question that cannot be found
        // throws from the constructor.
        if (condition.getRulesContainer() != null) {
            mRulesContainerChecker =
                    new RulesContainerChecker(condition.getRulesContainer(), pagesContainer);
        }
    }

    public List<QuestionWrapper> getQuestionDependencies() {
        if (mRulesContainerChecker == null) {
            return Collections.emptyList();
        }

        return mRulesContainerChecker.getQuestionDependencies();
    }

    public boolean check() {
        return mRulesContainerChecker == null || mRulesContainerChecker.check();
    }
}
