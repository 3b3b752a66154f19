/*
 * Maps rule type text to one of two kinds, ignoring case. fromValue throws
 * IllegalArgumentException for any other text, including null.
 */
package com.cytario.prontoforms.form;

public enum RuleType {
    CONDITION("Condition"),
    RULES("Rules");

    private String mValue;

    public static RuleType fromValue(String s) {
        for (RuleType o : values()) {
            // equalsIgnoreCase returns false for null, so null input reaches the exception.
            if (o.mValue.equalsIgnoreCase(s)) {
                return o;
            }
        }

        throw new IllegalArgumentException("Illegal value: " + s);
    }

    RuleType(String value) {
        mValue = value;
    }
}
