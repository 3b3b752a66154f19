/*
 * Maps the action type strings used in form definitions to constants, matching without regard to
 * case; ActionExecutorFactory switches on the result.
 */
package com.cytario.prontoforms.form;

public enum ActionType {
    SET_PAGE_IGNORED("SetPageIgnored"),
    SET_PAGE_NOT_IGNORED("SetPageNotIgnored"),
    SET_SECTION_IGNORED("SetSectionIgnored"),
    SET_SECTION_NOT_IGNORED("SetSectionNotIgnored"),
    SET_QUESTION_VISIBLE("SetQuestionVisible"),
    SET_QUESTION_NOT_VISIBLE("SetQuestionNotVisible"),
    SET_QUESTION_REQUIRED("SetQuestionRequired"),
    SET_QUESTION_NOT_REQUIRED("SetQuestionNotRequired"),
    SET_QUESTION_READ_ONLY("SetQuestionReadOnly"),
    SET_QUESTION_NOT_READ_ONLY("SetQuestionNotReadOnly"),
    SET_QUESTION_VALUE("SetQuestionValue"),
    CLEAR_QUESTION_VALUE("ClearQuestionValue"),
    RESET_QUESTION_VALUE("ResetQuestionValue");

    /**
     * The definition string for this constant, compared in fromValue.
     */
    private String mValue;

    private ActionType(String value) {
        mValue = value;
    }

    /**
     * Converts a String value to an ActionType
     *
     * @param value The String value
     * @return An instance of ActionType
     */
    public static ActionType fromValue(String value) {
        // A linear scan over all constants; for example "setpageignored" matches SET_PAGE_IGNORED
        // because equalsIgnoreCase ignores case.
        for (ActionType v : values()) {
            if (v.mValue.equalsIgnoreCase(value)) {
                return v;
            }
        }
        // A null value matches nothing, since equalsIgnoreCase(null) is false, so it also ends
        // here with an exception.
        throw new IllegalArgumentException("Illegal value: " + value);
    }
}
