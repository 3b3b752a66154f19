package com.cytario.prontoforms.keyboard;

public final class Constants {
    private Constants() {
        //no instance
    }
    // Log tag
    public static final String TAG = "Pronto_Keyboard";

    // Portion of the screen height that the keyboard takes
    public static final float KeyboardHeightRatio = 0.5f;
}
