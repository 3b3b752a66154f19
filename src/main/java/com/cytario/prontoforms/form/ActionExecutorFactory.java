/*
 * Turns an Action read from a form definition into the ActionExecutor that carries it out on the
 * live form. The action's type string selects the executor class, and the container resolves the
 * action's page, section or question id into the wrapper the executor will act on. The executor is
 * only built here, not run; the caller decides when to call execute. A lookup failure is passed on
 * to the caller as the declared QuestionNotFoundException.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.AbstractWrapper;
import com.cytario.forms.PagesContainer;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.Action;

public class ActionExecutorFactory {
    public static ActionExecutor<? extends AbstractWrapper> createActionExecutor(Action action,
                                                                                 PagesContainer container)
            throws QuestionNotFoundException {
        // fromValue throws IllegalArgumentException for a type string it cannot match, so the
        // switch below always receives a non-null constant.
        ActionType type = ActionType.fromValue(action.getType());
        ActionExecutor<? extends AbstractWrapper> actionExecutor;
        QuestionWrapper target;
        // Each paired case (ignored/not ignored, visible/not visible and so on) builds the same
        // executor class and differs only in the boolean, which gives the state to set on the
        // target.
        switch (type) {
            case SET_PAGE_IGNORED:
                // The page is resolved by the action's page id at build time, so the executor
                // holds that wrapper rather than the id.
                actionExecutor = new PageIgnoredActionExecutor(container.getPage(action.getPageId()), true);
                break;
            case SET_PAGE_NOT_IGNORED:
                actionExecutor = new PageIgnoredActionExecutor(container.getPage(action.getPageId()), false);
                break;
            case SET_SECTION_IGNORED:
                actionExecutor = new SectionIgnoredActionExecutor(container.getSection(action.getSectionId()), true);
                break;
            case SET_SECTION_NOT_IGNORED:
                actionExecutor = new SectionIgnoredActionExecutor(container.getSection(action.getSectionId()), false);
                break;
            case SET_QUESTION_VISIBLE:
                // The question cases resolve their target by the action's question id before the
                // executor is created.
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionVisibilityActionExecutor(target, true);
                break;
            case SET_QUESTION_NOT_VISIBLE:
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionVisibilityActionExecutor(target, false);
                break;
            case SET_QUESTION_REQUIRED:
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionRequiredActionExecutor(target, true);
                break;
            case SET_QUESTION_NOT_REQUIRED:
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionRequiredActionExecutor(target, false);
                break;
            case SET_QUESTION_READ_ONLY:
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionReadOnlyActionExecutor(target, true);
                break;
            case SET_QUESTION_NOT_READ_ONLY:
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionReadOnlyActionExecutor(target, false);
                break;
            case SET_QUESTION_VALUE:
                // SetQuestionValue is the only type that reads action.getValue(), and its source
                // decides which QuestionSetValueActionExecutor constructor is used.
                QuestionValueSource source = QuestionValueSource.fromValue(action.getValue().getSource());
                switch (source) {
                    case VALUE:
                        // VALUE source: the target receives the literal data carried in the
                        // action.
                        actionExecutor = new QuestionSetValueActionExecutor(container.findQuestion(action.getQuestionId()),
                                action.getValue().getData());
                        break;
                    case QUESTION:
                        // QUESTION source: passes a second wrapper, found by the value's own
                        // question id, instead of literal data; both lookups must succeed or the
                        // executor is not built.
                        actionExecutor = new QuestionSetValueActionExecutor(container.findQuestion(action.getQuestionId()),
                                container.findQuestion(action.getValue().getQuestionId()));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown QuestionValue source: " + action.getValue().getSource());
                }
                break;
            case CLEAR_QUESTION_VALUE:
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionClearValueActionExecutor(target);
                break;
            case RESET_QUESTION_VALUE:
                target = container.findQuestion(action.getQuestionId());
                actionExecutor = new QuestionResetValueActionExecutor(target);
                break;
            default:
                // Every ActionType constant has a case above, so this is reached only if a
                // constant is added to ActionType without a matching case here.
                throw new IllegalArgumentException("Unknown action type: " + type);
        }
        return actionExecutor;
    }
}
