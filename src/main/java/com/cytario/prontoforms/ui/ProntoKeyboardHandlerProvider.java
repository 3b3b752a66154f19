/*
 * Lets a host hand text boxes the keyboard listener they report to.
 */
package com.cytario.prontoforms.ui;

import com.cytario.prontoforms.ui.form.views.BaseTextBox;

public interface ProntoKeyboardHandlerProvider
{

    BaseTextBox.ProntoKeyboardListener getProntoKeyboardListener();

}
