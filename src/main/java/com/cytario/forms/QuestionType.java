/*
 * Lists the form question types with the type string each one maps to, and groups them into
 * categories through static predicates that take a raw type string. Every check goes through
 * isType, which ignores case, so "Radio" matches RADIOBUTTON, and a null string matches no type.
 */
package com.cytario.forms;

public enum QuestionType {
    TEXTBOX("smalltextbox"),
    TEXTAREA("largetextbox"),
    DROPDOWN("dropdown"),
    LOOKUP_DROPDOWN("lookupdropdown"),
    RADIOBUTTON("radio"),
    LOOKUP_RADIOBUTTON("lookupradio"),
    CHECKBOX("checkbox"),
    DATE("datepicker"),
    TIME("timepicker"),
    DATETIME("timestamppicker"),
    TIMESTAMP("timestamp"),
    LOOKUP_MULTISELECT("lookupmultiselect"),
    MULTISELECT("multiselect"),
    INFO_LABEL("label"),
    GEOSTAMP("stamp"),
    GEOCONTROL("map"),
    CAMERA("camera"),
    FILEUPLOAD("fileupload"),
    SIGNATURE("signaturepad"),
    CALCULATION("calculation"),
    CONCATENATION("concatenation"),
    CURRENCY_CALCULATION("currencycalculation"),
    NUMERICIDENTIFIER("numbergeneration"),
    BARCODE("barcodescanner"),
    @Deprecated
    CREDITCARD("creditcardgatewaymediator"),
    SKETCHPAD("sketchpad"),
    @Deprecated
    MAGSTRIPEREADER("magneticcardswipe"),
    AUDIOCONTROL("audiorecorder"),
    STEPPER("stepper"),
    DURATION("durationpicker"),
    DURATION_CALCULATION("durationcalculationduration"),
    DURATION_TIMESTAMP("durationcalculationtimestamp"),
    BUTTONGROUP("buttongroup"),
    RANGE_SLIDER("slider"),
    AGGREGATION("aggregation"),
    RECAP("recap"),
    INFO_IMAGE("resourceimage");

    /**
     * The type string as defined here; lookups compare against it without regard to case.
     */
    private final String mValue;
    
    QuestionType(String value) {
        mValue = value;
    }
	
    public String getValue() {
        return mValue;
    }
    
    /**
     * equalsIgnoreCase returns false for null, so a null type is never any type.
     */
    public boolean isType(String value) {
        return mValue.equalsIgnoreCase(value);
    }

    public static boolean isExclusiveChoice(String type) {
        return DROPDOWN.isType(type) || RADIOBUTTON.isType(type) || BUTTONGROUP.isType(type);
    }

    public static boolean isMultiSelectChoice(String type) {
        return MULTISELECT.isType(type);
    }

    /**
     * Unlike isExclusiveChoice, this includes multiselect and leaves out button groups.
     */
    public static boolean isMultipleChoice(String type) {
        return DROPDOWN.isType(type) || MULTISELECT.isType(type) || RADIOBUTTON.isType(type);
    }
    
    public static boolean isCalculation(String type) {
        return CALCULATION.isType(type) || CURRENCY_CALCULATION.isType(type) || CONCATENATION.isType(type);
    }
    
    /**
     * Covers calculation, currency calculation, concatenation and numeric identifiers; the
     * duration calculation types are not included.
     */
    public static boolean isGenerated(String type) {
        return isCalculation(type) || NUMERICIDENTIFIER.isType(type);
    }
    
    public static boolean isDateRelated(String type) {
        return DATE.isType(type) || TIME.isType(type) || DATETIME.isType(type) || TIMESTAMP.isType(type) || DURATION_TIMESTAMP.isType(type);
    }

    public static boolean isGeoRelated(String type) {
        return GEOCONTROL.isType(type) || GEOSTAMP.isType(type);
    }

    public static boolean isLookupSingleSelect(String type) {
        return LOOKUP_RADIOBUTTON.isType(type) || LOOKUP_DROPDOWN.isType(type);
    }

    public static boolean isLookupMultiSelect(String type) { return LOOKUP_MULTISELECT.isType(type); }

    public static boolean isBarcode(String type) { return BARCODE.isType(type); }

    public static boolean isFileBased(String type) { return CAMERA.isType(type) || FILEUPLOAD.isType(type) || SIGNATURE.isType(type) || AUDIOCONTROL.isType(type) || SKETCHPAD.isType(type); }

    public static boolean isImageBased(String type) { return CAMERA.isType(type) || SIGNATURE.isType(type) || SKETCHPAD.isType(type); }

    public static boolean isTextBased(String type) { return TEXTBOX.isType(type) || TEXTAREA.isType(type) || DURATION.isType(type); }

    /**
     * Returns true for everything not excluded, including strings that are not known types. For
     * example, "fileupload" gives false through isFileBased, while "smalltextbox" gives true.
     */
    public static boolean isDispatchSupported(String type) {
        return !isGenerated(type) && !isFileBased(type) && !isGeoRelated(type) && !INFO_LABEL.isType(type) && !TIMESTAMP.isType(type) && !DURATION_TIMESTAMP.isType(type) && !RANGE_SLIDER.isType(type);
    }

    public static boolean isMultiSelect(String type) {
        return isMultiSelectChoice(type) || isLookupMultiSelect(type);
    }


    /**
     * Scans all constants and stops at the first match; null or an unknown string gives false.
     */
    public static boolean isValidType(String type) {
        boolean result = false;
        for (QuestionType questionType: QuestionType.values()) {
            if (questionType.isType(type)){
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isSlider(String type) {
        return RANGE_SLIDER.isType(type);
    }

    /**
     * Same scan as isValidType, but returns the matching constant, so "DropDown" yields DROPDOWN.
     * Null or an unknown string throws IllegalArgumentException, so check with isValidType first
     * where the input may not be a known type.
     */
    public static QuestionType fromValue(String value) {
        for (QuestionType questionType : QuestionType.values()) {
            if (questionType.isType(value))
                return questionType;
        }
        throw new IllegalArgumentException("Unknown question type: " + value);
    }
}
