/*
 * Maps each question data type to the string that names it, matches those strings without regard
 * to case, and groups the types into numeric, date/time, text and attachment kinds.
 */
package com.cytario.forms;

public enum QuestionDataType {
    INFO("information"),
    TEXT("FreeText"),
    EMAIL("EmailAddress"),
    PHONE("PhoneNumber"),
    URL("Url"),
    
    YESNO("YesNo"),
    
    INTEGER("Integer"),
    DECIMAL("Decimal"),
    CURRENCY("MonetaryValue"),
    
    DATE("Date"),
    TIME("Time"),
    TIMESTAMP("Timestamp"),
    
    SIGNATURE("Signature"),
    IMAGE("Image"),
    FILE("File"),
    AUDIO("Audio"),
    
    GEOLOCATION("GeoLocation"),
    BARCODE("Barcode"),
    @Deprecated CREDITCARD("CreditCardTransaction"),
    ROUTER("Router"),
    DURATION("Duration");

    /**
     * True only for the audio, file, signature and image type names, matched in any case, so
     * "image" and "IMAGE" both count.
     */
    public static boolean isAttachmentAnswer(String dataType) {
        return (AUDIO.isType(dataType)
                || FILE.isType(dataType)
                || SIGNATURE.isType(dataType)
                || IMAGE.isType(dataType));
    }

    public static boolean isEmailOrPhoneData(QuestionWrapper question) {
        return EMAIL.isType(question) || PHONE.isType(question);
    }

    private final String mValue;

    /**
     * Currency values count as numeric along with integers and decimals.
     */
    public boolean isNumeric() {
        return this == DECIMAL || this == INTEGER || this == CURRENCY;
    }

    public boolean isDateTime() {
        return this == DATE || this == TIME || this == TIMESTAMP;
    }

    public boolean isText() {
        return this == TEXT || this == EMAIL || this == URL || this == PHONE;
    }

    /**
     * Scans the constants in declaration order and returns the first case-insensitive match; a
     * null or unknown value throws IllegalArgumentException.
     */
    public static QuestionDataType fromValue(String value) {
        for (QuestionDataType dataType : values()) {
            if (dataType.isType(value)) {
                return dataType;
            }
        }
        throw new IllegalArgumentException("Unknown question data type: " + value);
    }
    QuestionDataType(String dataType) {
        mValue = dataType;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * equalsIgnoreCase returns false for null, so a null name matches no type.
     */
    public boolean isType(String dataType) {
        return mValue.equalsIgnoreCase(dataType);
    }

    /**
     * Compares the question's own data-type string.
     */
    public boolean isType(QuestionWrapper question) {
        return isType(question.getDataType());
    }
}
