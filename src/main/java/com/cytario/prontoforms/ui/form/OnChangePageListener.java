/*
 * Callback for moving the form to the next or previous page.
 */
package com.cytario.prontoforms.ui.form;

public interface OnChangePageListener {
    void onNextPage();

    void onPreviousPage();
}
