/*
 * Maps join text ("And" or "Or") to a join kind, ignoring case. Unknown or null text throws
 * IllegalArgumentException.
 */
package com.cytario.prontoforms.form;

public enum RulesJoin {
    AND("And"),
    OR("Or");

    private String mValue;

    public static RulesJoin fromValue(String s) {
        for (RulesJoin o : values()) {
            if (o.mValue.equalsIgnoreCase(s)) {
                return o;
            }
        }

        throw new IllegalArgumentException("Illegal value: " + s);
    }

    RulesJoin(String value) {
        mValue = value;
    }
}
