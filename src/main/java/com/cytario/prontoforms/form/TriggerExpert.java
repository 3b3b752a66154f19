/*
 * Runs a list of condition executors whenever one of its dependency questions changes its answer.
 * Executors run in list order and the first one that reports success stops the rest, so earlier
 * entries take precedence. A failing executor does not stop later ones from running.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.AbstractWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.util.List;
import java.util.Set;

import org.slf4j.event.Level;

public class TriggerExpert extends FormExpert<AbstractWrapper> {

	private List<ConditionExecutor> mConditionExecutors;

	public TriggerExpert(AbstractWrapper ancestor, List<ConditionExecutor> conditionExecutors, Set<QuestionWrapper> questionDependencies) {
		super(ancestor);
		mConditionExecutors = conditionExecutors;
		setDependencies(questionDependencies);
	}

	@Override
	public void onQuestionEvent(QuestionEvent event) {
		if (!event.isAnswerChanged()) {
			return;
		}

		execute();
	}

	private void execute() {
		for (ConditionExecutor executor : mConditionExecutors) {
			try {
				if (executor.execute()) {
					// A true result means this condition was applied, so later executors are
					// skipped.
					break;
				}
			} catch (IncompleteQuestionException e) {
				// Some dependency question was not answered
			} catch (Exception e) {
				// Other failures are logged and the loop moves on to the next executor.
				LogUtils.log(TriggerExpert.class, Level.ERROR, "Failed to execute condition", e);
			}
		}
	}

	@Override
	protected boolean changesAnswer() {
		// Reports true as soon as any executor can change an answer, otherwise defers to the base
		// class.
		for (ConditionExecutor executor : mConditionExecutors) {
			if (executor.changesAnswer()) {
				return true;
			}
		}
		return super.changesAnswer();
	}
}
