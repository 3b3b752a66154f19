package com.cytario.forms;

/**
 * Image effects matched against their string values.
 */
public enum ImageEffect
{
    BLACK_AND_WHITE("BlackAndWhite");


    private final String mValue;

    ImageEffect(String value)
    {
        mValue = value;
    }

    // Find the enum constant whose value matches the given value, ignoring case.
    public static ImageEffect fromValue(String value)
    {

        for (ImageEffect imageEffect : values())
        {
            // A null value gives false here, so fromValue(null) returns null rather than throwing.
            if (imageEffect.mValue.equalsIgnoreCase(value))
            {
                return imageEffect;
            }
        }
        // Unknown values give null, unlike LookupMetadata.FilterMatchType.fromValue, which throws.
        return null;
    }
}
