package com.cytario.prontoforms.widget;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Lets a toggle view show or hide the password typed in an edit text. The toggle is selected
 * while the password is shown.
 */
public final class PasswordToggleHelper {
    /**
     * The variation needs TYPE_CLASS_TEXT beside it to form a full input type.
     */
    private static final int HIDDEN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int SHOWN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    private PasswordToggleHelper() {
    }

    public static void setupWithEditText(View toggle, EditText editText) {
        // Always starts hidden, whatever input type the field had.
        editText.setInputType(HIDDEN);
        toggle.setSelected(false);
        toggle.setOnClickListener(v -> {
            boolean show = !v.isSelected();
            // Changing the input type moves the cursor to the start, so it is put back.
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            editText.setInputType(show ? SHOWN : HIDDEN);
            // A negative start means no selection, which setSelection would reject.
            if (selectionStart >= 0) {
                editText.setSelection(selectionStart, selectionEnd);
            }
            // The selected state is the only record of whether the password is shown.
            v.setSelected(show);
        });
    }
}
