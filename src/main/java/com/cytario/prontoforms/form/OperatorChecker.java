/*
 * Shared base for checks that test one question against either a fixed value or another question's
 * answer. Each subclass supplies its operator text and the data types it accepts. validate uses
 * the accepted types at load time to reject unsupported questions, and check is the evaluation
 * entry point. The base check only throws IgnoredQuestionException when either question is
 * ignored. The protected helpers parse both answers as numbers, dates or times, or durations, and
 * return compareTo-style ints.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.DurationUtils;

import java.util.Date;

import org.slf4j.event.Level;

abstract class OperatorChecker
{
   protected QuestionWrapper mQuestion;
   /**
    * When set, this question takes precedence over mCompareValue, both in getCompareValue and in
    * toString.
    */
   protected QuestionWrapper mCompareQuestion;
   protected String mCompareValue;

   OperatorChecker(QuestionWrapper question)
   {
      mQuestion = question;
   }

   public void setCompareValue(String value)
   {
      mCompareValue = value;
   }

   public void setCompareQuestion(QuestionWrapper question)
   {
      mCompareQuestion = question;
   }

   /**
    * Throws FormLoadException when this question's data type, or the compare question's data type
    * when there is one, is not supported by the subclass.
    */
   public void validate() throws FormLoadException
   {
      // check own data type
      QuestionDataType dataType = QuestionDataType.fromValue(mQuestion.getDataType());
      if (!isDataTypeSupported(dataType))
      {
         throw new FormLoadException(String
               .format("Invalid question data type for question '%s': %s", mQuestion.getLabel(), mQuestion.getDataType()));
      }
      // check compare question data type
      if (mCompareQuestion != null)
      {
         dataType = QuestionDataType.fromValue(mCompareQuestion.getDataType());
         if (!isDataTypeSupported(dataType))
         {
            throw new FormLoadException(String.format("Invalid compare question data type for question '%s': %s",
                  mCompareQuestion.getLabel(), mCompareQuestion.getDataType()));
         }
      }
   }

   protected abstract String getOperatorString();

   protected abstract boolean isDataTypeSupported(QuestionDataType dataType);

   /**
    * Requires mCompareQuestion to be set.
    */
   protected String getIncomparableDataTypesString()
   {
      return String.format("Question data types for questions '%s' and '%s' are incomparable: %s and %s", mQuestion.getLabel(),
            mCompareQuestion.getLabel(), mQuestion.getDataType(), mCompareQuestion.getDataType());
   }

   /*
    * Can be used to check currencies equality for numeric questions.
    */
   protected void assertCurrenciesMatch() throws FormLoadException
   {
      // Passes when both currencies are null or when they are equal ignoring case. A null currency
      // on only one side fails, as does any mismatch. Requires mCompareQuestion to be set.
      if (mQuestion.getDefaultCurrency() == null)
      {
         if (mCompareQuestion.getDefaultCurrency() == null)
         {
            return;
         }
      }
      else if (mQuestion.getDefaultCurrency().equalsIgnoreCase(mCompareQuestion.getDefaultCurrency()))
      {
         return;
      }
      throw new FormLoadException(String.format("Currencies for questions '%s' and '%s' do not match: %s, %s", mQuestion.getLabel(),
            mCompareQuestion.getLabel(), mQuestion.getDefaultCurrency(), mCompareQuestion.getDefaultCurrency()));
   }

   protected String getCompareValue()
   {
      // When a compare question is set, its current answer is used even if a fixed value was also
      // set, and that answer may be null.
      return mCompareQuestion != null ? mCompareQuestion.getAnswer() : mCompareValue;
   }
   
   public boolean check()
   {
      if (mQuestion.isIgnored() || (mCompareQuestion != null && mCompareQuestion.isIgnored()))
      {
         throw new IgnoredQuestionException();
      }
      return true;
   }

   /**
    * The data type is taken from this question only. DECIMAL and CURRENCY are compared as doubles
    * and INTEGER as longs, so "10" against "9" gives a positive result where a string comparison
    * would not. An unparseable answer throws NumberFormatException, and any other data type throws
    * IllegalStateException.
    */
   protected int compareNumeric(String thisAnswer, String compareAnswer)
   {
      QuestionDataType dataType = QuestionDataType.fromValue(mQuestion.getDataType());
      if (dataType == QuestionDataType.DECIMAL || dataType == QuestionDataType.CURRENCY)
      {
         return Double.valueOf(thisAnswer).compareTo(Double.valueOf(compareAnswer));
      }
      else if (dataType == QuestionDataType.INTEGER)
      {
         return Long.valueOf(thisAnswer).compareTo(Long.valueOf(compareAnswer));
      }

      throw new IllegalStateException("Data type is not numeric: " + mQuestion.getDataType());
   }

   protected int compareDateTime(String answer, String compareAnswer)
   {
      Date thisDateTime;
      Date compareDateTime;
      // The parser is chosen from this question's type: DATE, then TIME, otherwise date-time. Both
      // answers are parsed the same way.
      if (QuestionType.DATE.isType(mQuestion.getType()))
      {
         thisDateTime = DateTimeUtil.parseDate(answer);
         compareDateTime = DateTimeUtil.parseDate(compareAnswer);
      }
      else if (QuestionType.TIME.isType(mQuestion.getType()))
      {
         thisDateTime = DateTimeUtil.parseTime(answer);
         compareDateTime = DateTimeUtil.parseTime(compareAnswer);
      }
      else
      {
         thisDateTime = DateTimeUtil.parseDateTime(answer);
         compareDateTime = DateTimeUtil.parseDateTime(compareAnswer);
      }
      return thisDateTime.compareTo(compareDateTime);
   }

   protected int compareDuration(String answer, String compareAnswer)
   {
      Long thisDuration = null;
      Long compareDuration = null;

      DurationUtils.Precision thisPrecision = DurationUtils.getPrecision(mQuestion.getPrecision());
      DurationUtils.Precision comparePrecision = null;

      if (mCompareQuestion != null)
      {
         comparePrecision = DurationUtils.getPrecision(mCompareQuestion.getPrecision());
      }
      else
      {
         // Against a fixed value there is no other question, so the fixed value is read with this
         // question's precision.
         comparePrecision = thisPrecision;
      }

      try
      {
         thisDuration = DurationUtils.convertToLong(thisPrecision, answer);
      }
      catch (NumberFormatException e)
      {
         // Can not evaluate this duration value so will set to max value to get terminal result.
         thisDuration = Long.MAX_VALUE;
         // The raw answer is written to the log only when the question is not in memory.
         LogUtils.log(OperatorChecker.class, Level.ERROR, "Failed to parse duration answer: " + (mQuestion.isInMemory() ? "<Value is hidden>" : answer));
      }

      try
      {
         compareDuration = DurationUtils.convertToLong(comparePrecision, compareAnswer);
      }
      catch (NumberFormatException e)
      {
         // Can not evaluate this duration value so will set to max value to get terminal result.
         compareDuration = Long.MAX_VALUE;
         LogUtils.log(OperatorChecker.class, Level.ERROR, "Failed to parse compare duration answer: " + (mQuestion.isInMemory() ? "<Value is hidden>" : compareAnswer));
      }

      // A value that cannot be parsed counts as Long.MAX_VALUE, so it compares greater than any
      // valid duration. Two such values compare as equal (0).
      return thisDuration.compareTo(compareDuration);
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      // Produces, for example, "[Age] <operator> 18" for a fixed value, or "[Age] <operator>
      // [Limit]" for a compare question.
      sb.append(String.format("[%s] %s %s", mQuestion.getQuestionText(), getOperatorString(), (mCompareQuestion != null ? "["
            + mCompareQuestion.getQuestionText() + "]" : mCompareValue)));
      return sb.toString();
   }
}
