/*
 * Holds the answer of a single-choice question as an index into the inherited choices. When the
 * question has a textbox option, the last choice is the free-text "other" slot. Answers arrive as
 * strings through setAnswer or fromQuestionAnswer, or as indexes through setSelectedIndex. Each
 * path updates the index and the other text, records the last modification and notifies listeners.
 * Page-skip ids per option are read from the select data at construction and looked up by the
 * selected index. An email "other" answer is split into separate values when written out and
 * joined with ";" when read back.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Option;
import com.cytario.prontoforms.api.models.formdefinitions.SelectData;
import com.cytario.prontoforms.api.models.formdefinitions.SelectOption;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExclusiveChoiceAnswerProvider extends ChoiceAnswerProvider {

    /**
     * Besides NOT_SET, the value -2 also occurs: it marks an index outside the choices, from
     * findInChoices or from setSelectedIndex. Both values count as unanswered.
     */
    protected static final int NOT_SET = -1;

    protected int selectedIndex = NOT_SET;

    /**
     * Holds one page id per select option, in option order. The array is empty when there is no
     * select data, so every lookup then returns null.
     */
    private String[] mPageSkips;

    public ExclusiveChoiceAnswerProvider(QuestionWrapper question) {
        super(question);

        SelectData selectData = question.getControlConfiguration().getSelectData();
        if (selectData != null && selectData.getValues() != null) {
            mPageSkips = new String[selectData.getValues().size()];
            for (int i = 0; i < selectData.getValues().size(); i++) {
                SelectOption selectOption = selectData.getValues().get(i);
                mPageSkips[i] = selectOption.getPageToJumpTo();
            }
        } else {
            mPageSkips = new String[0];
        }
    }

    @Override
    public String getAnswer() {
        // Returns null when nothing is answered. When the other slot is selected, its text is
        // returned instead of the choice label.
        if (!isAnswered()) {
            return null;
        }
        return isOtherSelected() ? getOther() : getSelectedChoice();
    }

    @Override
    public void setAnswer(String answer, AnswerOrigin origin) {
        // Returns without any change when isNewAnswer rejects the answer for this origin.
        if (!isNewAnswer(answer, origin)) {
            return;
        }
        if (answer == null) {
            // A null answer clears the selection, and listeners are notified only if something was
            // selected.
            if (selectedIndex != NOT_SET) {
                selectedIndex = NOT_SET;
                updateLastModified(origin);
                notifyAnswerChanged(origin);
            }
        } else {
            int index = findInChoices(answer);
            // Text not found among the choices goes into the other slot when a textbox exists.
            // Example: 4 choices, the last being the textbox, and answer "foo" give index 3 and
            // other text "foo". Without a textbox, the index stays -2 and the question reads as
            // unanswered.
            if (index == -2 && question.hasTextboxOption()) {
                index = choices.length - 1;
            }
            if (index == choices.length - 1 && question.hasTextboxOption()) {
                // Picking the other slot again with different text still counts as a change and
                // notifies listeners.
                if (selectedIndex != index || !TextUtils.equals(getOther(), answer)) {
                    selectedIndex = index;
                    setOther(answer, origin);
                    updateLastModified(origin);

                    notifyAnswerChanged(origin);
                }
            } else {
                if (selectedIndex != index) {
                    selectedIndex = index;
                    updateLastModified(origin);

                    notifyAnswerChanged(origin);
                }
            }
        }
    }

    @Override
    public boolean isAnswered() {
        // Selecting the other slot without entering text does not count as answered.
        if (isOtherSelected() && getOther() == null) {
            return false;
        }
        return selectedIndex != NOT_SET && selectedIndex != -2;
    }

    public boolean isSelected() {
        // True only for a real choice index, never for -1 or -2.
        return selectedIndex >= 0;
    }

    @Override
    public boolean isOtherSelected() {
        return question.hasTextboxOption() && selectedIndex == choices.length - 1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Choosing the same valid index does nothing. An out-of-range index stores -2 and notifies
        // listeners each time. Every actual change clears the other text, even when the other slot
        // is chosen.
        if (index >= 0 && index <= choices.length - 1) {
            if (index == selectedIndex) {
                return;
            }
            selectedIndex = index;
        } else {
            selectedIndex = -2;
        }
        setOther(null, null);
        updateLastModified(null);
        notifyAnswerChanged();
    }

    public String getSelectedChoice() {
        return getChoice(selectedIndex);
    }

    public Option getSelectedOption() {
        // Bounds are checked against mAllOptions, so -1, -2 and indexes past the end all give
        // null.
        if (selectedIndex < 0 || selectedIndex >= mAllOptions.length) {
            return null;
        }
        return mAllOptions[selectedIndex];
    }

    @Override
    public QuestionAnswer toQuestionAnswer() {
        // An email typed into the other slot is split into separate addresses, one list entry
        // each.
        if (isOtherSelected() && QuestionDataType.EMAIL.isType(question)) {
            String answer = getAnswer();
            List<String> answers = answer != null ? Arrays.asList(ValidationUtils.splitEmails(answer)) : Collections.emptyList();
            return createQuestionAnswer(answers);
        }
        return super.toQuestionAnswer();
    }

    @Override
    public void fromQuestionAnswer(QuestionAnswer questionAnswer) throws FormLoadException {
        // An email question whose first answer metadata has the other-option flag set is read
        // here. Its answers are joined with ";" and stored through setAnswer with DATA_RECORD
        // origin. Example: ["a@x", "b@x"] becomes "a@x;b@x". A null or empty answer list clears
        // the answer.
        if (QuestionDataType.EMAIL.isType(question)
                && questionAnswer.getAnswersMetadata() != null
                && !questionAnswer.getAnswersMetadata().isEmpty()) {
            AnswerMetadata otherOptionMetadata = questionAnswer.getAnswersMetadata().get(0);
            Boolean otherOption = otherOptionMetadata.getOtherOption();
            if (otherOption != null && otherOption) {
                // create PF answer from multiple DR item answers
                readQuestionAnswer(questionAnswer);
                List<Object> answers = (List<Object>) questionAnswer.getAnswers();
                if (answers != null && !answers.isEmpty()) {
                    setAnswer(StringUtil.join(answers, ";", Object::toString), AnswerOrigin.DATA_RECORD);
                } else {
                    setAnswer(null, AnswerOrigin.DATA_RECORD);
                }
                return;
            }
        }
        super.fromQuestionAnswer(questionAnswer);
    }

    @Override
    List<AnswerMetadata> createAnswersMetadata() {
        // An unanswered question yields no metadata. Otherwise there is exactly one entry, holding
        // the selected index and the answer text.
        if (!isAnswered()) {
            return Collections.emptyList();
        }

        ArrayList<AnswerMetadata> result = new ArrayList<>();
        addAnswerMetadata(result, getSelectedIndex(), getAnswer(), null);
        return result;
    }

    public boolean containsPageSkip(){
        // True if any option defines a non-empty page id, whatever is selected.
        for (String pageId : mPageSkips) {
            if(!LangUtils.isEmpty(pageId)) {
                return true;
            }
        }
        return false;
    }

    public String getPageSkipPageId() {
        // Gives null when nothing valid is selected or the index lies past the page-skip entries.
        if (selectedIndex < 0 || selectedIndex >= mPageSkips.length) {
            return null;
        }
        return mPageSkips[selectedIndex];
    }
}
