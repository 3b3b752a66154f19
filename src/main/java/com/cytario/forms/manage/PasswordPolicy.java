/*
 * Holds password rules, read through getters: a minimum length, minimum counts of digit,
 * lowercase, uppercase and special characters, six flags for rejecting kinds of content such as
 * sequences, repeats, the username and whitespace, and a history size. It also holds an identifier
 * and a last-update time. The class has only the default constructor and no setters. Outside the
 * class, its private fields can be set only through reflection; otherwise every value stays at its
 * Java default of 0, false or null.
 */
package com.cytario.forms.manage;

/**
 * This holds the password policy settings.
 */
public class PasswordPolicy {

    private String identifier;
    private long lastUpdatedDate;

    private int minPasswordLength;
    private int minDigitChars;
    private int minLowerChars;
    private int minUpperChars;
    private int minSpecialChars;

    private boolean rejectAlphabetSequences;
    private boolean rejectNumericSequences;
    private boolean rejectQwertySequences;
    private boolean rejectRepeatedChars;
    private boolean rejectUsername;
    private boolean rejectWhitespace;

    private int passwordHistorySize;

    public String getIdentifier() {
        return identifier;
    }

    public long getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    public int getMinDigitChars() {
        return minDigitChars;
    }

    public int getMinLowerChars() {
        return minLowerChars;
    }

    public int getMinUpperChars() {
        return minUpperChars;
    }

    public int getMinSpecialChars() {
        return minSpecialChars;
    }

    public boolean isRejectAlphabetSequences() {
        return rejectAlphabetSequences;
    }

    public boolean isRejectNumericSequences() {
        return rejectNumericSequences;
    }

    public boolean isRejectQwertySequences() {
        return rejectQwertySequences;
    }

    public boolean isRejectRepeatedChars() {
        return rejectRepeatedChars;
    }

    public boolean isRejectUsername() {
        return rejectUsername;
    }

    public boolean isRejectWhitespace() {
        return rejectWhitespace;
    }

    public int getPasswordHistorySize() {
        return passwordHistorySize;
    }
}
