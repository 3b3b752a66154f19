package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.PagesContainer;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.Rule;
import com.cytario.prontoforms.api.models.formdefinitions.RulesContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines child rules with AND or OR, nesting groups recursively.
 */
public class RulesContainerChecker implements RuleChecker {

    private List<RuleChecker> mRuleCheckers = new ArrayList<>();
    private RulesJoin mJoin;

    public RulesContainerChecker(RulesContainer rulesContainer, PagesContainer pagesContainer) throws QuestionNotFoundException, FormLoadException {
        mJoin = RulesJoin.fromValue(rulesContainer.getJoin());

        for (Rule r : rulesContainer.getRules()) {
            RuleType type = RuleType.fromValue(r.getType());

            RuleChecker checker;
            switch (type) {
                case CONDITION:
                    checker = new SingleRuleChecker(r, pagesContainer);
                    break;
                case RULES:
                    checker = new RulesContainerChecker(r.getRulesContainer(), pagesContainer);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown rule type: " + type);
            }

            mRuleCheckers.add(checker);
        }
    }

    @Override
    public List<QuestionWrapper> getQuestionDependencies() {
        List<QuestionWrapper> res = new ArrayList<>();

        for (RuleChecker checker : mRuleCheckers) {
            res.addAll(checker.getQuestionDependencies());
        }

        return res;
    }

    @Override
    public boolean check() {
        IncompleteQuestionException questionException = null;
        // A child that throws does not stop evaluation; a later decisive result still wins over
        // the exception.
        for (RuleChecker checker : mRuleCheckers) {
            try {
                if (checker.check()) {
                    //Return at first condition met if joined with OR
                    if (mJoin == RulesJoin.OR) {
                        return true;
                    }
                } else {
                    //Return at first condition not met if joined with AND
                    if (mJoin == RulesJoin.AND) {
                        return false;
                    }
                }
            } catch (IncompleteQuestionException e) {
                //We'll rethrow the exception after the loop
                questionException = e;
            }
        }
        //If we have a definitive result from above, we'll return. Otherwise, rethrow the question exception
        if (questionException != null) {
            // Reached only when no child decided the outcome and at least one was incomplete.
            throw questionException;
        }

        //Gets here if joined with AND and went through all conditions or if joined with OR and went through all of them
        //Returns true if all the conditions met (AND), false if none of them met (OR)
        return mJoin == RulesJoin.AND;
    }

    @Override
    public String toString() {
        if (mRuleCheckers.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Example: three children joined with AND render as "(a) AND (b) AND (c)".
        for (int i = 0; i < mRuleCheckers.size() - 1; i++) {
            RuleChecker checker = mRuleCheckers.get(i);
            sb.append("(").append(checker.toString()).append(") ")
                .append(mJoin.name()).append(" ");
        }

        sb.append("(").append(mRuleCheckers.get(mRuleCheckers.size() - 1).toString())
            .append(")");

        return sb.toString();
    }
}
