/*
 * Builds the answer of a controlled question by joining pieces taken from other questions'
 * answers. The constructor turns each number-generation element into a "Q<id>::<format>"
 * reference, resolves the referenced question, registers it as a dependency and keeps the question
 * and format as an ordered pair. On every event that changes an answer, onQuestionEvent walks
 * those pairs in order and appends one piece per answered, non-ignored source. A piece is all of
 * the source's digits, only its first N digits, or its date formatted with a pattern. The joined
 * text then becomes this question's answer with expert origin, so the pair order fixes the segment
 * order.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.NumberGenerationElement;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.event.Level;

public class NumericIdentifierQuestionExpert extends BaseQuestionExpert
{
   /**
    * Splits a question reference from its format, as in "Q12::4". extractFormulaList builds
    * references with it and QuestionReference splits them with it.
    */
   private static final String VALUE_SEPARATOR = "::";

   /**
    * Ordered pairs of source question and format, where the format is null, a digit count or a
    * date pattern. The list order is the order of segments in the generated answer.
    */
   private final ArrayList<Tuple<QuestionWrapper, String>> mFormatMap;

   public NumericIdentifierQuestionExpert(DataRecordWrapper dataRecord, QuestionWrapper question) throws QuestionNotFoundException
   {
      super(dataRecord, question);
      mFormatMap = new ArrayList<>();
      question.setIsControlled(true);
      List<NumberGenerationElement> numberGenerationElements = question.getControlConfiguration().getNumberGenerationElements();
      if (numberGenerationElements != null)
      {
         for (String str : extractFormulaList(numberGenerationElements))
         {
            // For example, "Q12::4" yields id "12" and format "4", while "Q7" yields id "7" and a
            // null format.
            QuestionReference ref = new QuestionReference(str);
            String id = ref.getID();
            if (id == null)
            {
               continue;
            }
            QuestionWrapper q = question.findQuestion(id);
            addQuestionDependency(q);
            // The question is already registered as a dependency before its pair is stored, so a
            // change to it re-triggers generation.
            mFormatMap.add(Tuple.create(q, ref.getFormatString()));
         }
      }
   }

   /**
    * Gives each element the prefix "Q" plus its question id. A DigitExtraction element (matched
    * ignoring case) adds "::" and its digit count, and any other element type adds "::" and its
    * pattern. The suffix is left off when that value is empty, so for example a DigitExtraction
    * element on question 5 with digit count 3 becomes "Q5::3".
    */
   private List<String> extractFormulaList(List<NumberGenerationElement> generationElements)
   {
      List<String> formulaList = new ArrayList<>(generationElements.size());
      for (NumberGenerationElement genEl : generationElements)
      {
         String questionString = "Q" + genEl.getQuestionId();
         if ("DigitExtraction".equalsIgnoreCase(genEl.getElementType()))
         {
            if (!LangUtils.isEmpty(genEl.getDigitCount()))
            {
               questionString += VALUE_SEPARATOR + genEl.getDigitCount();
            }
         }
         else
         {
            if (!LangUtils.isEmpty(genEl.getPattern()))
            {
               questionString += VALUE_SEPARATOR + genEl.getPattern();
            }
         }
         formulaList.add(questionString);
      }
      return formulaList;
   }

   @Override
   public final void onQuestionEvent(QuestionEvent event)
   {
      if (!event.isAnswerChanged())
      {
         return;
      }
      // The whole value is rebuilt from scratch on each change, so it always reflects the current
      // answers of all sources.
      StringBuffer buffer = new StringBuffer();
      for (Tuple<QuestionWrapper, String> info : mFormatMap)
      {
         QuestionWrapper question = info.first;
         // An unanswered or ignored source adds nothing, so the remaining segments close up
         // instead of leaving a gap.
         if (question.getAnswer() != null && !question.isIgnored())
         {
            String format = info.second;
            if (format == null)
            {
               // With no format, every digit of the answer is kept, so "AB-12-3" contributes
               // "123".
               buffer.append(getDigits(question.getAnswer()));
            }
            else if (StringUtil.isNumber(format))
            {
               // A numeric format is a digit count that keeps the leading digits. For example, the
               // answer "2024-05" with format "4" becomes "202405" and then "2024". An answer with
               // fewer digits than the count is used whole.
               int nbOfDigits = Integer.parseInt(format);
               String answer = getDigits(question.getAnswer());
               if (answer.length() < nbOfDigits)
               {
                  buffer.append(answer);
               }
               else
               {
                  buffer.append(answer.substring(0, nbOfDigits));
               }
            }
            else if (QuestionType.isDateRelated(question.getType()))
            {
               // Any other format is treated as a SimpleDateFormat pattern, but only for
               // date-related source types. A non-date source with a non-numeric format
               // contributes nothing. The cast requires the source's answer provider to be a
               // DateTimeAnswerProvider.
               Date date = ((DateTimeAnswerProvider) question.getAnswerProvider()).getDate();
               // Locale.US keeps month and day names the same whatever the device locale is.
               String dateStr = new SimpleDateFormat(format, Locale.US).format(date);
               try
               {
                  // When this question's data type is INTEGER, the formatted date must parse as a
                  // long. Leading zeros are dropped, so "0512" appends "512". A pattern such as
                  // "MMM" fails to parse and is logged and skipped.
                  buffer.append(QuestionDataType.INTEGER.isType(getQuestion()) ? Long.parseLong(dateStr) : dateStr);
               }
               catch (NumberFormatException e)
               {
                  LogUtils.log(NumericIdentifierQuestionExpert.class, Level.WARN, "Invalid extracted value: "+dateStr, e);
               }
            }
         }
      }
      // The answer is set even when no source contributed, in which case it is an empty string.
      getQuestion().setAnswer(buffer.toString(), AnswerProvider.AnswerOrigin.EXPERT);
   }

   /**
    * Keeps only the characters that Character.isDigit accepts, which includes non-ASCII Unicode
    * digits. It returns null for null input.
    */
   private String getDigits(String str)
   {
      if (str == null)
      {
         return null;
      }
      StringBuffer sb = new StringBuffer();
      char c;
      for (int i = 0; i < str.length(); ++i)
      {
         c = str.charAt(i);
         if (Character.isDigit(c))
         {
            sb.append(str.charAt(i));
         }
      }
      return sb.toString();
   }

   /**
    * Parses a reference of the form "<question>::<format>", in which the question part is "Q"
    * followed by an id.
    */
   private static class QuestionReference
   {
      private final String reference;

      private QuestionReference(String reference)
      {
         this.reference = reference;
      }

      /**
       * Returns the id as an int, or -1 when the reference is null or the id is not a valid
       * integer. In the second case the failure is logged.
       */
      private int getNumber()
      {
         int result = -1;
         if (reference != null)
         {
            String q = getQuestionString();
            try
            {
               result = Integer.parseInt(q.substring(1));
            }
            catch(NumberFormatException e)
            {
               LogUtils.log(NumericIdentifierQuestionExpert.class, Level.ERROR, "Cannot convert to number from question string: " + q, e);
            }
         }
         return result;
      }

      /**
       * Drops the first character of the question part, so "Q12::4" gives "12". It returns null
       * only for a null reference.
       */
      private String getID()
      {
         if (reference != null)
         {
            String q = getQuestionString();
            return q.substring(1);
         }
         return null;
      }

      // parses <format> in <question>::<format>
      private String getFormatString()
      {
         if (reference != null)
         {
            // Only the first separator splits the reference, so "Q3::a::b" has the format "a::b".
            int index = reference.indexOf(NumericIdentifierQuestionExpert.VALUE_SEPARATOR);
            if (index != -1)
            {
               return reference.substring(index + NumericIdentifierQuestionExpert.VALUE_SEPARATOR.length());
            }
         }
         return null;
      }

      // parses <question> in <question>::<format>  --- <question> is Q<id>
      private String getQuestionString()
      {
         // When there is no separator, the whole reference is the question part.
         int index = reference.indexOf(NumericIdentifierQuestionExpert.VALUE_SEPARATOR);
         if (index != -1)
         {
            return reference.substring(0, index);
         }
         else
         {
            return reference;
         }
      }
   }
}
