/*
 * Lists the comparison operators that a condition can use, each tied to a text name. fromValue
 * maps a name to its constant while ignoring case.
 */
package com.cytario.prontoforms.form;

public enum Operator
{
   EQUALS("Equals"), DOES_NOT_EQUAL("DoesNotEqual"), GREATER_THAN("GreaterThan"), GREATER_THAN_OR_EQUAL_TO("GreaterThanOrEqualTo"), LESS_THAN("LessThan"), LESS_THAN_OR_EQUAL_TO("LessThanOrEqualTo"), CONTAINS("Contains"), DOES_NOT_CONTAIN("DoesNotContain"), ANSWERED("IsAnswered"), NOT_ANSWERED("IsNotAnswered");

   private String mValue;

   /**
    * For example, "greaterthan" returns GREATER_THAN. An unknown or null value matches nothing and
    * throws IllegalArgumentException.
    */
   public static Operator fromValue(String value)
   {
      Operator[] operators = Operator.values();
      for (Operator operator : operators)
      {
         if (operator.mValue.equalsIgnoreCase(value))
         {
            return operator;
         }
      }
      throw new IllegalArgumentException("Illegal value: " + value);
   }

   private Operator(String value)
   {
      mValue = value;
   }
}
