/*
 * Callback fired when the page footer's send button is tapped.
 */
package com.cytario.prontoforms.ui.form;

public interface OnSendClickListener {
    void onSendClick();
}
