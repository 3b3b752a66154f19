/*
 * Callback for a section at a list position being expanded, with a removeFocus flag.
 */
package com.cytario.prontoforms.ui.form;

public interface OnSectionExpandedListener{
    void onSectionExpanded(int position, boolean removeFocus);
}
