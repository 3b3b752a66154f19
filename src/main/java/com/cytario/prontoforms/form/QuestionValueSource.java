/*
 * Distinguishes a fixed value from another question as the source of a value. fromValue matches
 * "Value" or "Question" ignoring case, and throws IllegalArgumentException for anything else.
 */
package com.cytario.prontoforms.form;

public enum QuestionValueSource
{
   VALUE("Value"), QUESTION("Question");

   private String mValue;

   public static QuestionValueSource fromValue(String value)
   {
      QuestionValueSource[] types = QuestionValueSource.values();
      for (QuestionValueSource type : types)
      {
         if (type.mValue.equalsIgnoreCase(value))
         {
            return type;
         }
      }
      throw new IllegalArgumentException("Illegal value: " + value);
   }

   private QuestionValueSource(String value)
   {
      mValue = value;
   }
}
