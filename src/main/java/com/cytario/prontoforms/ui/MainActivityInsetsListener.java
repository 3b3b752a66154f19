/*
 * Forwards each window-insets dispatch to MainActivity.applyInsets through one shared stateless
 * instance, then returns the insets exactly as received without consuming any of them.
 */
package com.cytario.prontoforms.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MainActivityInsetsListener implements OnApplyWindowInsetsListener {
    public static final MainActivityInsetsListener INSTANCE = new MainActivityInsetsListener();

    private MainActivityInsetsListener() {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        MainActivity.applyInsets(view, windowInsetsCompat);
        return windowInsetsCompat;
    }
}
