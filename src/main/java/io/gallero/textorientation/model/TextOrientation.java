package io.gallero.textorientation.model;

import android.util.SparseArray;

/**
 * Orientation codes returned by the native recognizer; negative codes mark failure states, the
 * others are rotation degrees.
 */
public enum TextOrientation {
    TEXT_ORIENTATION_NOTRECOGNIZED(-2),
    TEXT_ORIENTATION_LOWCONFIDENCE(-1),

    TEXT_ORIENTATION_NORMAL(0),
    TEXT_ORIENTATION_ROTATED90(90),
    TEXT_ORIENTATION_ROTATED180(180),
    TEXT_ORIENTATION_ROTATED270(270);
    /**
     * Filled once in the static block below; enum constants are created before it runs, so
     * values() is complete there.
     */
    private static final SparseArray<TextOrientation> code2Type = new SparseArray<>();

    private final int code;

    static {
        for (TextOrientation value : TextOrientation.values()) {
            int code = value.getCode();
            // Codes must be unique; a duplicate would silently replace the earlier constant in the
            // map.
            code2Type.put(code, value);
        }
    }

    TextOrientation(int code) {
        this.code = code;
    }


    /**
     * Returns the int code for this text orientation.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the {@link TextOrientation} object for type codes emitted by the native recognizer.
     *
     * @throws java.lang.IllegalStateException if the code is not supported.
     */
    public static TextOrientation getByCode(int code) {
        TextOrientation result = code2Type.get(code);
        // SparseArray returns null for an absent key, which becomes an exception here rather than
        // a null result.
        if (result == null) {
            throw new IllegalStateException("No TextOrientation type for code: " + code);
        }
        return result;
    }


}
