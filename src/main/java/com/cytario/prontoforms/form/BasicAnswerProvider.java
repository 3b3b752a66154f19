/*
 * Keeps one question's answer as a single string and converts it to and from the list-of-values
 * form used in data records. Empty input, and blank input except for concatenation questions, is
 * stored as null. setAnswer stores a value only when isNewAnswer allows it, then updates the
 * last-modified time and notifies listeners. toQuestionAnswer turns an email answer into one entry
 * per address and converts other types through JsonDataUtils; fromQuestionAnswer reverses this
 * through convertFromAnswerList with origin DATA_RECORD. Email questions also get one metadata
 * entry per address.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.JsonDataUtils;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.QuestionUtils;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.event.Level;

public class BasicAnswerProvider extends AnswerProvider {

    /**
     * Current answer string; null means unanswered, which is exactly what isAnswered tests.
     */
    protected String mAnswer;

    public BasicAnswerProvider(QuestionWrapper question) {
        super(question);

    }


    @Override
    public String getAnswer() {
        return mAnswer;
    }

    @Override
    public void setAnswer(String answer, AnswerOrigin origin) {
        // Whitespace-only text is kept for concatenation questions, so a concatenation that yields
        // only spaces still counts as answered.
        if (LangUtils.isEmpty(answer) ||
                (LangUtils.isBlank(answer) && !QuestionType.CONCATENATION.isType(getQuestion().getType()))) {
            answer = null;
        }
        // When isNewAnswer rejects the value, the stored answer, the timestamp and the listeners
        // are all left untouched.
        if (!isNewAnswer(answer, origin)) return;

        // The value is stored before notifying, so listeners that call getAnswer see the new
        // value.
        mAnswer = answer;
        updateLastModified(origin);
        notifyAnswerChanged(origin);
    }

    @Override
    public boolean isAnswered() {
        return mAnswer != null;
    }

    @Override
    public QuestionAnswer toQuestionAnswer() {
        List<Object> answers = new ArrayList<>();
        String answer = getAnswer();
        // A null answer leaves the list empty, so createQuestionAnswer gets no values.
        if (answer != null) {
            try {
                if (QuestionDataType.EMAIL.isType(getQuestion())) {
                    // The address list is split so each address becomes its own entry, one for
                    // each metadata entry built by createEmailAnswersMetadata.
                    String[] splitEmails = ValidationUtils.splitEmails(answer);
                    answers.addAll(Arrays.asList(splitEmails));
                } else {
                    Object answerItem = JsonDataUtils.convertToJSONAnswer(getQuestion(), answer);
                    answers.add(answerItem);
                }

            } catch (NumberFormatException e) {
                // A parse failure sets an incompatible-data-type error only for a non-empty answer
                // and only when no error is set yet, so an earlier error is kept; the value is
                // left out of the list.
                if (!TextUtils.isEmpty(answer)
                        && getError() == null) {
                    setError(new ValidationError(Constants.getString(R.string.QuestionInvalidDatatype), ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE));
                    LogUtils.log(BasicAnswerProvider.class, Level.ERROR, "parsing answer to " + getQuestion().getDataType() + " failed", e);
                }
            } catch (Exception e) {
                // Any other conversion failure is only logged, and the answer is left out of the
                // list.
                LogUtils.log(BasicAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + getQuestion().getDataType(), e);
            }
        }
        return createQuestionAnswer(answers);

    }



    @Override
    List<AnswerMetadata> createAnswersMetadata() {
        // Email answers need one metadata entry per address rather than the base class's metadata.
        if(QuestionDataType.EMAIL.isType(getQuestion())){
            return createEmailAnswersMetadata();
        }
        return super.createAnswersMetadata();
    }

    @Override
    public void fromQuestionAnswer(QuestionAnswer questionAnswer) throws FormLoadException {
        readQuestionAnswer(questionAnswer);

        // Unchecked cast; the stored values are expected to have the types convertFromAnswerList
        // casts them to.
        List<Object> answers = (List<Object>) questionAnswer.getAnswers();

        try {
            // An empty value list clears the answer.
            if (answers.size() == 0)
                setAnswer(null, AnswerOrigin.DATA_RECORD);
            else {
                setAnswer(convertFromAnswerList(getQuestion(), answers), AnswerOrigin.DATA_RECORD);
            }
        } catch (Exception e) {
            LogUtils.log(BasicAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + getQuestion().getDataType(), e);
        }
    }

    /**
     * Only the first value is used, except for email, where all values are joined with ";"; for
     * example, a YESNO value true becomes "1", and email values ["a", "b"] become "a;b".
     */
    private String convertFromAnswerList(QuestionWrapper question, List<Object> answer) {
        if (QuestionDataType.CURRENCY.isType(question)) {
            return QuestionUtils.fromCurrencyAnswer((CurrencyAnswer) answer.get(0));
        } else if (QuestionDataType.INTEGER.isType(question)) {
            return String.valueOf(answer.get(0));
        } else if (QuestionDataType.DECIMAL.isType(question)) {
            return NumberUtils.formatDecimalNumber(answer.get(0).toString(), question.getMinDecimalPlaces(), question.getMaxDecimalPlaces());
        } else if (QuestionDataType.YESNO.isType(question)) {
            return ((boolean) answer.get(0)) ? "1" : "0";
        } else if (QuestionDataType.EMAIL.isType(question)) {
           return StringUtil.join(answer, ";", Object::toString);
        }
        return answer.get(0).toString();
    }

    private List<AnswerMetadata> createEmailAnswersMetadata() {
        String answer = getAnswer();
        // No answer yields no metadata.
        if(answer==null)
            return Collections.emptyList();

        String[] answers = ValidationUtils.splitEmails(answer);
        List<AnswerMetadata> answersMetadata = new ArrayList<>(answers.length);
        // One metadata entry per split address, each carrying the question's single validation
        // exception.
        for (int i = 0; i < answers.length; i++) {
            AnswerMetadata answerMetadata = new AnswerMetadata();
            addSingleValidationException(answerMetadata);
            answersMetadata.add(answerMetadata);
        }
        return answersMetadata;
    }
}
