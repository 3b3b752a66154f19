/*
 * Base for experts that turn this question's answer into a map of target question id to value,
 * through the subclass's extractAnswers, and push those values into other questions. With no
 * route-to-repeat configuration, the values go to controlled questions found elsewhere in the
 * form. With one, they go into rows of a repeat section. The constructor validates the question
 * type and, in repeat mode, the target section, row keys, permissions and messages. Subclasses
 * call onReferenceQuestion after it, because that method branches on the repeat section set here.
 * On each changed answer, onQuestionEvent stores the new map, writes the controlled questions,
 * then lets createRepeatRows delete, add or update rows.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.forms.SectionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.Mapping;
import com.cytario.prontoforms.api.models.formdefinitions.PagesItem;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.api.models.formdefinitions.RouteToRepeatConfiguration;
import com.cytario.prontoforms.api.models.formdefinitions.RouteToRepeatMessages;
import com.cytario.prontoforms.api.models.formdefinitions.Section;
import com.cytario.prontoforms.api.models.formdefinitions.SectionsItem;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.event.Level;

public abstract class RouterQuestionExpert<T extends Mapping> extends BaseQuestionExpert {

    /**
     * Filled only outside repeat mode, keyed by target question id.
     */
    protected Map<String, QuestionWrapper> mReferenceQuestions = new HashMap<>();
    /**
     * The last extracted map. It serves change detection, row filling and row-key lookup.
     */
    private final Map<String, String> mCurrentAnswerData = new HashMap<>();

    protected final T mMapping;
    /**
     * Null means plain routing to questions in the form.
     */
    protected RepeatSectionWrapper mRepeatSectionWrapper;

    private RouteToRepeatMessages mUserMessages;

    /**
     * Constructor for routers, optionally routing to rows of a repeat section.
     * Dependency is added to question. On question change validation happens.
     * @throws FormLoadException thrown if the question type is not supported, if the sectionId in
     * routeToRepeatConfig isn't a repeat section, or if the repeat configuration is invalid
     */
    public RouterQuestionExpert(DataRecordWrapper dataRecord, QuestionWrapper question, T mapping) throws FormLoadException, QuestionNotFoundException {
        super(dataRecord, question);

        // Camera, signature, audio and sketchpad questions are rejected. Other types reach
        // extractAnswers through readQuestionAnswer.
        if (QuestionType.CAMERA.isType(question.getType())) {
            throw new FormLoadException(String.format("Question type %s in question '%s' is not supported for router", question.getType(), question.getLabel()));
        }
        if (QuestionType.SIGNATURE.isType(question.getType())) {
            throw new FormLoadException(String.format("Question type %s in question '%s' is not supported for router", question.getType(), question.getLabel()));
        }
        if (QuestionType.AUDIOCONTROL.isType(question.getType())) {
            throw new FormLoadException(String.format("Question type %s in question '%s' is not supported for router", question.getType(), question.getLabel()));
        }
        if (QuestionType.SKETCHPAD.isType(question.getType())) {
            throw new FormLoadException(String.format("Question type %s in question '%s' is not supported for router", question.getType(), question.getLabel()));
        }

        this.mMapping = mapping;

        // Depending on its own question is what delivers this question's answer events to
        // onQuestionEvent.
        addQuestionDependency(question);

        RouteToRepeatConfiguration routeToRepeatConfiguration = mapping.getRouteToRepeatConfiguration();
        if (routeToRepeatConfiguration != null) {
            SectionWrapper sectionWrapper = question.getPagesContainer().getSection(routeToRepeatConfiguration.getSectionId());
            if (sectionWrapper == null || !(sectionWrapper instanceof RepeatSectionWrapper)) {
                throw new FormLoadException(String.format("No repeat section found for router in question '%s'", question.getLabel()));
            }

            mRepeatSectionWrapper = (RepeatSectionWrapper)sectionWrapper;

            List<String> keyIds = routeToRepeatConfiguration.getRowKey();
            for (String identifier : keyIds) {
                checkQuestionExists(identifier, mRepeatSectionWrapper.getSection());
            }

            // Delete must be exclusive of add and update. Examples: delete alone passes, and add
            // plus update passes. Delete plus add fails, and no permission at all fails too,
            // because false equals false.
            if (isDeleteAllowed() == (isAddAllowed() || isUpdateAllowed())) {
                throw new FormLoadException(String.format("Invalid router permissions for question '%s'", question.getLabel()));
            }

            // Messages are required in repeat mode because displayMessage reads them without a
            // null check.
            mUserMessages = mMapping.getRouteToRepeatConfiguration().getMessages();
            if (mUserMessages == null) {
                throw new FormLoadException(String.format("Messages null in router configuration for question '%s'", question.getLabel()));
            }
        }
    }

    /**
     * Searches only the non-repeat subsections on the given section's pages. The "Repeat" type
     * comparison is case-sensitive. It returns at the first identifier match and throws when none
     * is found.
     */
    protected final void checkQuestionExists(String identifier, Section section) throws QuestionNotFoundException {
        for (PagesItem pi : section.getPages()) {
            for (SectionsItem si : pi.getPage().getSections()) {
                if (Objects.equals(si.getSection().getType(), "Repeat")) {
                    //we do not support router in children repeat sections
                    continue;
                }
                for (QuestionItem qi : si.getSection().getQuestions()) {
                    if (Objects.equals(qi.getQuestion().getIdentifier(), identifier)) {
                        return;
                    }
                }
            }
        }

        throw QuestionNotFoundException.createFromId(identifier);
    }

    @Override
    public void onQuestionEvent(QuestionEvent event) {
        if (!event.isAnswerChanged()) {
            return;
        }

        Map<String, String> answersMap = extractAnswers();

        // An unchanged map means no answers are written and no rows are touched.
        if (mCurrentAnswerData.equals(answersMap)) {
            return;
        }

        // The new map is stored before anything is written, because fillAnswers and
        // getKeyQuestionAnswers read this field.
        mCurrentAnswerData.clear();
        mCurrentAnswerData.putAll(answersMap);

        // A reference id missing from the new map gets a null answer. In repeat mode this map is
        // empty, so the loop does nothing.
        for (String identifier : mReferenceQuestions.keySet()) {
            String value = mCurrentAnswerData.get(identifier);
            QuestionWrapper wrapper = mReferenceQuestions.get(identifier);
            LogUtils.log(RouterQuestionExpert.class, Level.INFO, "Setting router answer");
            wrapper.setAnswer(value, AnswerProvider.AnswerOrigin.EXPERT);
        }

        createRepeatRows();
    }

    void createRepeatRows() {
        if (mRepeatSectionWrapper == null) {
            return;
        }

        try {
            List<RowWrapper> existingRows = Collections.emptyList();

            // Missing key answers map to null. The map is empty only when no row keys are
            // configured, and then no rows are ever considered existing.
            Map<String, String> keyMap = getKeyQuestionAnswers();
            if (!keyMap.isEmpty()) {
                existingRows = mRepeatSectionWrapper.getRowWrappersByAnswers(keyMap);
            }

            // Delete mode removes every matching row. Otherwise, no match adds a row when allowed,
            // and existing matches are updated when allowed. Each branch reports its outcome
            // message.
            if (isDeleteAllowed()) {
                if (existingRows.isEmpty()) {
                    displayMessage(mUserMessages.getDeleteNotFound());
                } else {
                    LogUtils.log(RouterQuestionExpert.class, Level.INFO, "Removing existing " + existingRows.size() + " rows");
                    for (RowWrapper rowWrapper : existingRows) {
                        mRepeatSectionWrapper.removeRow(rowWrapper.getRowId());
                    }
                    displayMessage(mUserMessages.getDeleteSuccess());
                }
            } else if (existingRows.isEmpty()) {
                if (isAddAllowed()) {
                    // The new row gets a fresh unique id before it is filled from the current
                    // answer map.
                    String rowId = LangUtils.generateUniqueId();
                    LogUtils.log(RouterQuestionExpert.class, Level.DEBUG, "Adding new row with id: " + rowId);
                    RowWrapper wrapper = mRepeatSectionWrapper.addNewRow(
                            true, true, rowId, AnswerProvider.AnswerOrigin.EXPERT);
                    fillAnswers(wrapper);
                    if (!wrapper.validateAndNotify()) {
                        displayMessage(mUserMessages.getAddValidationError());
                    }
                    // The add success message is sent in either case, after the validation error
                    // message when validation fails.
                    displayMessage(mUserMessages.getAddSuccess());
                } else {
                    displayMessage(mUserMessages.getUpdateNotFound());
                }
            } else {
                if (isUpdateAllowed()) {
                    boolean valid = true;
                    for (RowWrapper wrapper : existingRows) {
                        fillAnswers(wrapper);

                        // The non-short-circuit &= makes sure every matching row is filled and
                        // validated even after one fails.
                        valid &= wrapper.validateAndNotify();
                    }

                    if (!valid) {
                        displayMessage(mUserMessages.getUpdateValidationError());
                    }

                    displayMessage(mUserMessages.getUpdateSuccess());
                } else {
                    //rows exist and we're not allowed to update them
                    displayMessage(mUserMessages.getAddAlreadyExists());
                }
            }
        } catch (FormLoadException | QuestionNotFoundException e){
            LogUtils.log(RouterQuestionExpert.class, Level.WARN, String.format("Error while generating repeat rows with router in question '%s'", getQuestion().getLabel()), e);
        }
    }

    /**
     * Checks the referenced question inside the repeat section, or marks it as controlled and stores it
     */
    protected final void onReferenceQuestion(String questionId) throws QuestionNotFoundException {
        // In repeat mode the target id is only checked against the repeat section. Otherwise it is
        // resolved in the form, marked as controlled and stored for onQuestionEvent.
        if (mRepeatSectionWrapper != null) {
            checkQuestionExists(questionId, mRepeatSectionWrapper.getSection());
        } else {
            QuestionWrapper dep = getQuestion().findQuestion(questionId);
            dep.setIsControlled(true);

            mReferenceQuestions.put(questionId, dep);
        }
    }

    private void fillAnswers(RowWrapper rowWrapper) {
        // For each entry, only the first page of the row that holds the question gets the answer
        // and is marked viewed with the current time. The break stops the search of later pages.
        for (Map.Entry<String, String> entry : mCurrentAnswerData.entrySet()) {
            for (PageWrapper pageWrapper : rowWrapper.getPages()) {
                QuestionWrapper question = pageWrapper.getQuestion(entry.getKey());
                if (question != null) {
                    question.setAnswer(entry.getValue(), AnswerProvider.AnswerOrigin.EXPERT);
                    pageWrapper.setViewed(true, new Date());
                    break;
                }
            }
        }
    }

    private void displayMessage(String message) {
        // Empty messages are skipped, so a configuration can silence any single outcome.
        if (LangUtils.isEmpty(message)) {
            return;
        }
        getDataRecordWrapper().onRouterRepeatMessage(message);
    }

    protected abstract Map<String, String> extractAnswers();

    private boolean isAddAllowed() {
        Boolean res = mMapping.getRouteToRepeatConfiguration().getAllowAdd();
        // An unset permission counts as not allowed.
        return res != null && res;
    }

    private boolean isUpdateAllowed() {
        Boolean res = mMapping.getRouteToRepeatConfiguration().getAllowUpdate();
        return res != null && res;
    }

    private boolean isDeleteAllowed() {
        Boolean res = mMapping.getRouteToRepeatConfiguration().getAllowDelete();
        return res != null && res;
    }

    private Map<String, String> getKeyQuestionAnswers() {
        Map<String, String> res = new HashMap<>();
        RouteToRepeatConfiguration config = mMapping.getRouteToRepeatConfiguration();
        List<String> keys = config.getRowKey();
        for (String key : keys) {
            // Key ids missing from the current answers map to null.
            res.put(key, mCurrentAnswerData.get(key));
        }

        return res;
    }

    /**
     * Reads the contents of the first part of a file upload question or the answer for other questions
     */
    String readQuestionAnswer() {
        QuestionWrapper question = getQuestion();
        // For file uploads, the contents of the first part are read through the attachment
        // provider. For other questions, the plain answer is read.
        if (QuestionType.FILEUPLOAD.isType(question.getType())) {
            return ((AttachmentAnswerProvider) question.getAnswerProvider()).readContents(0);
        } else {
            return question.getAnswer();
        }
    }
}
