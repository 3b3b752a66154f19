/*
 * Tracks which options of a multiple-choice question are selected in a boolean array parallel to
 * the inherited choices. When the question has a textbox option, the last slot stands for free
 * text. Text answers joined by "\n" and stored answer lists are both replayed through
 * restoreAnswer, which matches each value to an unselected choice or else routes it into the free
 * text. getAnswers, toQuestionAnswer and createAnswersMetadata walk the selections back out in
 * choice order. setAnswer and fromQuestionAnswer both rebuild the array and clear the free text
 * before replaying, so a restore replaces the earlier answer rather than adding to it.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Option;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.QuestionUtils;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.ValidationUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.event.Level;

/**
 * Multiple choice question's answer provider.<br>
 * The answer is the list of selected options joined by "\n"; if the question has a textbox option,
 * the last choice is answered with the entered text.
 *
 */
public class MultipleChoiceAnswerProvider extends ChoiceAnswerProvider {

	/**
	 * Same length as choices; index i is true when choice i is selected. It is replaced by a fresh
	 * array on each full restore.
	 */
	private boolean[] selections;
	
	public MultipleChoiceAnswerProvider(QuestionWrapper question) {
		super(question);
		
		selections = new boolean[choices.length];
	}
	
	@Override
	public String getAnswer() {
		List<String> answers = getAnswers();
		// Returns null, not an empty string, when nothing is selected; selecting "Red" and "Blue"
		// yields "Red\nBlue".
		return !answers.isEmpty() ? StringUtil.join(answers, "\n") : null;
	}

	@Override
	public void setAnswer(String answer, AnswerOrigin answerOrigin) {
        if (!isNewAnswer(answer, answerOrigin)) return;

		selections = new boolean[choices.length];
		// The free text is cleared before the replay, so a textbox value left over from before
		// cannot survive.
		setOther(null, AnswerOrigin.DATA_RECORD);
        String[] answers = TextUtils.isEmpty(answer)
                ? new String[0]
                : answer.split("\n");
		for (String ans : answers) {
			restoreAnswer(ans);
		}

        updateLastModified(answerOrigin);
        notifyAnswerChanged(answerOrigin);
	}

	@Override
	public boolean isAnswered() {
		for (int i = 0; i < selections.length; i++) {
            // With a textbox option, the last slot counts only once free text has been entered, so
            // ticking the textbox alone leaves the question unanswered.
            if (selections[i] &&
                    (!question.hasTextboxOption() || i < selections.length - 1 || getOther() != null)) {
                return true;
            }
		}
		
		return false;
	}
	
	/**
	 * @return a list of the answers entered - the list is a combination of the options selected by the user
	 * and the text field answer, if applicable; selections without an answer are skipped.
	 */
	public List<String> getAnswers() {
		ArrayList<String> answers = new ArrayList<>();
		for (int i = 0; i < choices.length; i++) {
			if (selections[i]) {
				// Try to add the answer
				String answer = getAnswer(i);
				// A ticked textbox with no text yields null and is skipped here.
				if (answer != null) {
					answers.add(answer);
				}
			}
		}

		return answers;
	}

	/**
	 * @return the answer of the first selected choice or null if nothing is selected
	 */
	public String getFirstAnswer() {
		for (int i = 0; i < choices.length; i++) {
			if (selections[i])
				return getAnswer(i);
		}
		return null;
	}
	
	/**
	 * @return if choice <code>i</code> is selected
	 */
	public boolean getSelected(int i) {
		return selections[i];
	}

	/**
	 * @param select if choice <code>i</code> should be selected
	 */
	public void setSelected(int i, boolean select) {
		// Deselecting the textbox slot also drops its text, so selecting it again starts empty.
		if (isOtherSelected() && i == choices.length - 1 && !select)
			setOther(null, null);
		
		selections[i] = select;
        updateLastModified(null);
		notifyAnswerChanged();
	}
	
	/**
	 * @return if choice <code>other</code> is selected
	 */
	@Override
	public boolean isOtherSelected() {
		return question.hasTextboxOption() && getSelected(choices.length - 1);
	}

    @Override
    List<AnswerMetadata> createAnswersMetadata() {
        ArrayList<AnswerMetadata> answersMetadata = new ArrayList<>();

        // j indexes getSelectedOptions, which lists selected options in the same slot order, so
        // the j-th selected slot pairs with its option identifier.
        int j = 0;
        for (int i = 0; i < selections.length; i++) {
            if (selections[i] == false) {
                continue;
            }
            String answerCode = getSelectedOptions().get(j).getIdentifier();
            j++;
            // Unlike getAnswers, a null value (textbox without text) still gets a metadata entry.
            String answerValue = getAnswer(i);
            addAnswerMetadata(answersMetadata, i, answerValue , answerCode);
        }
        return answersMetadata;
    }

    @Override
	public QuestionAnswer toQuestionAnswer() {
		List<Object> answers = new ArrayList<>();
		for (int i = 0; i < choices.length; i++) {
			if (selections[i]) {
				// Try to add the answer
				String answer = getAnswer(i);
				if (answer != null) {
                    try {
                        // Each value is converted by data type: INTEGER "42" becomes Long 42 and
                        // DECIMAL "2.50" becomes Double 2.5. An EMAIL value may expand into
                        // several entries through ValidationUtils.splitEmails.
                        if (QuestionDataType.CURRENCY.isType(question)) {
                            answers.add(QuestionUtils.toCurrencyAnswer(answer, question.getDefaultCurrency()));
                        } else if (QuestionDataType.INTEGER.isType(question)) {
                            answers.add(Long.parseLong(answer));
                        } else if (QuestionDataType.DECIMAL.isType(question)) {
                            answers.add(Double.parseDouble(answer));
                        } else if (QuestionDataType.EMAIL.isType(question)) {
                            answers.addAll(Arrays.asList(ValidationUtils.splitEmails(answer)));
                        } else {
                            answers.add(answer);
                        }
                    } catch (Exception e) {
                        String s = question.getDataType();
                        LogUtils.log(MultipleChoiceAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + s, e);
                    }

				}
			}
		}  
		return createQuestionAnswer(answers);		
	}

	@Override
	public void fromQuestionAnswer(QuestionAnswer qa) {
		readQuestionAnswer(qa);
		List<?> answers = qa.getAnswers();

		// Unlike setAnswer, this path neither checks for an unchanged answer nor updates the
		// last-modified state.
		selections = new boolean[choices.length];
		setOther(null, AnswerOrigin.DATA_RECORD);
		boolean isInteger = QuestionDataType.INTEGER.isType(question);
        boolean isDecimal = QuestionDataType.DECIMAL.isType(question);
        boolean isCurrency = QuestionDataType.CURRENCY.isType(question);

		for(int i = 0; i < answers.size(); i++){
            try {
                if (isCurrency) {
                    restoreAnswer(QuestionUtils.fromCurrencyAnswer((CurrencyAnswer) answers.get(i)));
                } else if (isInteger) {
                    restoreAnswer(answers.get(i).toString());
                } else if (isDecimal) {
                    // Decimals come back as Double and are rendered without trailing zeros or an
                    // exponent: 2.50 becomes "2.5" and 1.0E7 becomes "10000000".
                    restoreAnswer(BigDecimal.valueOf((double) answers.get(i)).stripTrailingZeros().toPlainString());
                } else {
                    restoreAnswer(answers.get(i).toString());
                }
            } catch(Exception e) {
                String s = question.getDataType();
                LogUtils.log(MultipleChoiceAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + s, e);
            }
		}
        notifyAnswerChanged();
	}

	/**
	 * @return the index of the specified choice or -2 if this choice isn't found in {@link ChoiceAnswerProvider#choices}
	 */
	@Override
	protected int findInChoices(String answer) {
        // Decimal choices are compared after both sides are formatted with the question's min and
        // max decimal places.
        if (QuestionDataType.DECIMAL.isType(question)) {
            for (int i = 0; i < choices.length; i++) {
                String formattedAnswer = NumberUtils.formatDecimalNumber(answer, question.getMinDecimalPlaces(), question.getMaxDecimalPlaces());
                try {
                    String formattedChoices = NumberUtils.formatDecimalNumber(Double.parseDouble((String) choices[i]), question.getMinDecimalPlaces(), question.getMaxDecimalPlaces());
                    // Only unselected choices can match, so a value repeated in the answer selects
                    // the next equal choice rather than the same one twice.
                    if (!selections[i] && formattedChoices.equals(formattedAnswer)) {
                        return i;
                    }
                } catch (Exception e) {
                    //Swallow it.
                }
            }
            // -2 is the not-found sentinel that restoreAnswer and contains test for.
            return -2;
        } else if (QuestionDataType.CURRENCY.isType(question)) {
            String formattedAnswer = NumberUtils.formatCurrencyNumber(answer);
            for (int i = 0; i < choices.length; i++) {
                String formattedChoices = NumberUtils.formatCurrencyNumber((String) choices[i]);
                if (!selections[i] && formattedChoices.equals(formattedAnswer)) {
                    return i;
                }
            }
            return -2;
        }
		
		for(int i = 0; i < choices.length; i++){
            if (!selections[i] && choices[i].equals(answer)) {
				return i;
			}							
		}
		
		return -2;
	}

    @Override
    public boolean contains(String answer) {
        // Calls ChoiceAnswerProvider's findInChoices rather than the override in this class.
        int index =  super.findInChoices(answer);
        return index != -2;
    }

    /**
	 * @return the answer for a single choice, returning the additional field
	 *   of the choice entered.
	 */
	private String getAnswer(int i) {
		// The textbox slot answers with the entered free text, which may be null.
		if (i == choices.length - 1 && question.hasTextboxOption()) {
			return getOther();
		}
		else {
			return getChoice(i);
		}
	}	
	
    /**
     * Restore the answer stored in answer.
     */
	private void restoreAnswer(String answer) {
		int index = findInChoices(answer);
		// A match on a regular choice, or any value when there is no textbox, goes here; with no
		// textbox an unmatched value is dropped. With a textbox, an unmatched value becomes free
		// text: for choices "A", "B" and a textbox, "Z" sets the free text to "Z" and selects slot
		// 2.
		if (index != -2 && index != choices.length - 1 || !question.hasTextboxOption()) {
			if (index != -2) {
				selections[index] = true;	
			}
		}
		else {
			String prevOtherValue = getOther();
			String newOtherValue = answer;
			// For email questions several unmatched values accumulate as "first; second" instead
			// of the last one overwriting the rest.
			if (QuestionDataType.EMAIL.isType(question) && prevOtherValue != null) {
				newOtherValue = prevOtherValue + "; " + answer;
			}

			setOther(newOtherValue, AnswerOrigin.DATA_RECORD);
			
			selections[choices.length - 1] = true;
		}	
	}

    public List<Option> getSelectedOptions() {
        // Reads mAllOptions by the same index as selections, in slot order.
        List<Option> options = new ArrayList<>();
		for (int i = 0; i < selections.length; i++) {
            if (getSelected(i)) {
                options.add(mAllOptions[i]);
            }
        }
        return options;
    }
}
