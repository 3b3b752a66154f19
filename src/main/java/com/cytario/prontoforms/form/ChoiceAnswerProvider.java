/*
 * Base for answer providers that choose from a fixed list of option values. For multiple-choice
 * questions the constructor builds display strings from the select data, formatting currency
 * values and normalizing integers, and keeps the option objects at the same indexes. For every
 * question it indexes validation exceptions by option id. findInChoices maps an answer string back
 * to an index using a data-type-aware comparison, and addAnswerMetadata builds metadata for a
 * chosen index, treating the last choice as free-text "other" when the question has a textbox
 * option. The "other" text is tracked separately with its own change notification.
 */
package com.cytario.prontoforms.form;

import android.util.Pair;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.formdefinitions.Option;
import com.cytario.prontoforms.api.models.formdefinitions.SelectData;
import com.cytario.prontoforms.api.models.formdefinitions.SelectOption;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionOptionRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionRule;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.ValidationUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base class for answer providers that pick their answer from a list of choices
 */
public abstract class ChoiceAnswerProvider extends BasicAnswerProvider{

    /**
     * Display strings in select-data order; stays null for questions that are not multiple choice,
     * which the null checks in findInChoices and getChoice allow for.
     */
    CharSequence[] choices;
    /**
     * Same order as choices, so one index selects both the string and its option.
     */
    Option[] mAllOptions;
    /**
     * Sentinel returned by findInChoices when nothing matches; contains compares with it, and
     * getChoice returns null for it because it is negative.
     */
    static final int NOT_FOUND = -2;
    /**
     * Maps option id to its exception and the index of the matching rule within that exception's
     * rules; if an id appears in several rules, the last one visited wins.
     */
    private final Map<String, Pair<ValidationException, Integer>> mValidationExceptions = new HashMap<>();

    //For user entered others
    private String other;

    protected ChoiceAnswerProvider(QuestionWrapper question) {
        super(question);

        if (QuestionType.isMultipleChoice(question.getType())) {
            final SelectData selectData = getQuestion().getControlConfiguration().getSelectData();
            // Missing select data or values gives an empty choice list rather than null.
            List<SelectOption> values = selectData != null && selectData.getValues() != null ?
                    selectData.getValues() : Collections.emptyList();
            choices = new String[values.size()];

            for (int i = 0; i < values.size(); i++) {
                final SelectOption selectOption = values.get(i);
                if (QuestionDataType.CURRENCY.isType(getQuestion().getDataType())) {
                    choices[i] = NumberUtils.formatCurrencyNumber(selectOption.getValue());
                } else if (QuestionDataType.INTEGER.isType(getQuestion().getDataType())) {
                    String val = selectOption.getValue();
                    // Only optionally signed digit strings are parsed, so "007" becomes "7" and
                    // "-05" becomes "-5"; values too large for an int, or with other characters,
                    // are kept as written.
                    if (val.matches("-?\\d+?")) {
                        try {
                            Integer integer = Integer.parseInt(val);
                            choices[i] = Integer.toString(integer);
                        } catch (NumberFormatException exc) {
                            choices[i] = val;
                        }
                    } else {
                        choices[i] = val;
                    }
                } else {
                    choices[i] = selectOption.getValue();
                }
            }
            //noinspection SuspiciousToArrayCall
            mAllOptions = values.toArray(new Option[choices.length]);
        }

        // Runs for every question type, so single-choice providers also get option-based
        // exceptions.
        for (ValidationException validationException : question.getQuestion().getExceptions()) {
            for (int i = 0; i < validationException.getRules().size(); i++) {
                ValidationExceptionRule exceptionRule = validationException.getRules().get(i);
                if (exceptionRule instanceof ValidationExceptionOptionRule) {
                    for (String optionId : ((ValidationExceptionOptionRule) exceptionRule).getOptionIds()) {
                        this.mValidationExceptions.put(optionId, new Pair<>(validationException, i));
                    }
                }

            }
        }

    }

    @Override
    public void resetAnswer(AnswerOrigin origin) {
        // The default answer is restored and the other text cleared; each step may notify
        // listeners on its own.
        setAnswer(mDefaultAnswer, origin);
        setOther(null, origin);
    }

    final void addMultiValidationException(AnswerMetadata answerMetadata, String id) {
        // Options without a validation exception add nothing.
        Pair<ValidationException, Integer> pair = mValidationExceptions.get(id);
        if (pair != null) {
            addValidationException(answerMetadata,
                    new ValidationExceptionWrapper(pair.first,
                            pair.second,
                            id,
                            getQuestion().getDataRecordWrapper().getExceptionCategoryIndex(pair.first.getExceptionId())));
        }
    }

    protected int findInChoices(String needle) {

        // Both the needle and each choice are formatted with the same decimal places, so "1.5"
        // matches choice "1.50" whenever both format the same way; any parse failure ends the
        // search with NOT_FOUND.
        if (QuestionDataType.DECIMAL.isType(getQuestion())) {
            if (choices != null) {
                try {
                    String parsedValue = NumberUtils.formatDecimalNumber(needle,
                            getQuestion().getMinDecimalPlaces(),
                            getQuestion().getMaxDecimalPlaces());
                    int i = 0;
                    for (CharSequence choice : choices) {
                        if (NumberUtils.formatDecimalNumber(Double.parseDouble((String) choice),
                                getQuestion().getMinDecimalPlaces(),
                                getQuestion().getMaxDecimalPlaces()).equals(parsedValue)) {
                            return i;
                        }
                        i += 1;
                    }
                } catch (Exception e) {
                }
            }
        } else if (QuestionDataType.CURRENCY.isType(getQuestion())) {
            // Currency values match when their formatted forms are equal.
            String parsedValue = NumberUtils.formatCurrencyNumber(needle);
            int i = 0;
            for (CharSequence choice : choices) {
                if (NumberUtils.formatCurrencyNumber((String) choice).equals(parsedValue)) {
                    return i;
                }
                i += 1;
            }
        } else if (QuestionDataType.INTEGER.isType(getQuestion())) {
            if (choices != null) {
                try {
                    int i = 0;
                    for (CharSequence choice : choices) {
                        // Each choice is normalized through Long and compared exactly with the
                        // needle, so choice "07" matches needle "7" but not "07"; a choice that
                        // fails to parse ends the search with NOT_FOUND.
                        if (Long.toString(Long.parseLong((String) choice)).equals(needle)) {
                            return i;
                        }
                        i += 1;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            if (choices != null) {
                int i = 0;
                for (CharSequence choice : choices) {
                    // Other types need an exact, case-sensitive match.
                    if (choice.equals(needle)) {
                        return i;
                    }
                    i += 1;
                }
            }
        }
        return NOT_FOUND;
    }

    protected String getChoice(int indexInChoices){
        // Out-of-range or negative indexes, including NOT_FOUND, and null entries all give null.
        if (choices != null && indexInChoices >= 0 && indexInChoices < choices.length && choices[indexInChoices] != null) {
            return choices[indexInChoices].toString();
        }
        return null;
    }

    public void setOther(String other, AnswerOrigin origin) {

        // Blank text counts as no other text.
        if(LangUtils.isBlank(other)){
            other=null;
        }

        // Listeners and the timestamp are updated only when the text actually changes.
        if (!Objects.equals(this.other, other)) {
            this.other = other;
            updateLastModified(origin);
            notifyAnswerChanged(origin);
        }
    }

    public abstract boolean isOtherSelected();

    public boolean contains(String answer) {
        return findInChoices(answer) != NOT_FOUND;
    }

    public CharSequence[] getChoices() {
        return choices;
    }

    public String getOther() {
       return other;
    }

    void addAnswerMetadata(final List<AnswerMetadata> answerMetadata,
                           int indexInChoices,
                           String parsedAnswer, String optionId) {

        // The last choice counts as "other" only when the question has a textbox option; with four
        // choices, index 3 is "other".
        boolean isOther = indexInChoices == (choices.length - 1) && getQuestion().hasTextboxOption();

        // A selected "other" with no text produces no metadata.
        if (isOther && getOther() == null) {
            return;
        }

        // Email "other" text gets one entry per address in parsedAnswer; all other cases get one
        // entry.
        if (!isOther || !QuestionDataType.EMAIL.isType(getQuestion())) {
            answerMetadata.add(createAnswerMetadata(optionId, indexInChoices, isOther));
        } else {
            if (parsedAnswer == null) {
                return;
            }

            String[] answers = ValidationUtils.splitEmails(parsedAnswer);
            for (int i = 0; i < answers.length; i++) {
                answerMetadata.add(createAnswerMetadata(optionId,indexInChoices, true));
            }
        }
    }

    private AnswerMetadata createAnswerMetadata(String optionId, int indexInChoices, boolean isOther) {
        AnswerMetadata answerMetadata = new AnswerMetadata();
        // With an option id, the option-specific exception is used; otherwise the question's
        // single validation exception is used.
        if (optionId!= null) {
            addMultiValidationException(answerMetadata, optionId);
        } else {
            addSingleValidationException(answerMetadata);
        }
        answerMetadata.setSelectDataType("Inline");
        answerMetadata.setOptionIndex(indexInChoices);
        answerMetadata.setOtherOption(isOther);
        return answerMetadata;
    }

}
