/*
 * Pairs a condition with its actions: execute runs the actions in list order when the condition
 * holds and reports whether it held, and changesAnswer reports whether any action alters an
 * answer.
 */
package com.cytario.prontoforms.form;

import com.cytario.prontoforms.common.utils.LogUtils;

import java.util.List;

import org.slf4j.event.Level;

public class ConditionExecutor {
    private ConditionChecker mConditionChecker;

    private List<ActionExecutor> mActionExecutors;

    public ConditionExecutor(ConditionChecker conditionChecker, List<ActionExecutor> actionExecutors) {
        this.mConditionChecker = conditionChecker;
        this.mActionExecutors = actionExecutors;
    }

    public boolean execute() {
        if (mConditionChecker.check()) {
            //The condition holds, so run the actions
            try {
                // A null action list is allowed and simply runs nothing.
                if (mActionExecutors != null) {
                    for (final ActionExecutor actionExecutors : mActionExecutors) {
                        actionExecutors.execute();
                    }
                }
            } catch (Exception e) {
                LogUtils.log(ConditionExecutor.class, Level.ERROR, "Failed to execute action", e);
            }
            //Action has been executed
            return true;
        }
        return false;
    }

    /**
     * Returns true if any of its {@code ActionExecutor} will change a question's answer
     */
    boolean changesAnswer() {
        if (mActionExecutors != null) {
            for (final ActionExecutor actionExecutors : mActionExecutors) {
                // Stops at the first action that changes an answer.
                if (actionExecutors.changesAnswer()) {
                    return true;
                }
            }
        }
        return false;
    }
}
