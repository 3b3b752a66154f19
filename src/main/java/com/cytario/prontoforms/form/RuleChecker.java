/*
 * Contract for a rule node: the questions it depends on, and a boolean evaluation of its
 * condition.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.QuestionWrapper;

import java.util.List;

public interface RuleChecker {

    List<QuestionWrapper> getQuestionDependencies();

    boolean check();
}
