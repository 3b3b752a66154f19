/*
 * Inserts recognized text into an EditText at the cursor. It prepends a space when the character
 * before the cursor is not one and the field's input type passes the bit tests in
 * shouldPrependSpace. The whole text is then set back and the cursor is moved to the end of all
 * the text.
 */
package com.cytario.prontoforms.keyboard.view;

import android.widget.EditText;

class EditTextHandler {

    private EditText mEditText;

    EditTextHandler(EditText editText) {
        mEditText = editText;
    }

    void sendText(final String text){
        //1. Check if need to prepend space or not
        final String adjustedText;
        if (shouldPrependSpace()) {
            adjustedText = " " + text;
        } else {
            adjustedText = text;
        }
        //2. Insert string in the cursor position
        final StringBuilder builder = new StringBuilder(mEditText.getText());
        // Inserts at the selection start without removing selected text; the field's text is then
        // replaced as a whole.
        builder.insert(mEditText.getSelectionStart(), adjustedText);
        mEditText.setText(builder);
        //3. Adjust cursor position to the end
        final int endLength;
        if (mEditText.getText() != null) {
            endLength = mEditText.getText().length();
        } else {
            endLength = 0;
        }
        // The cursor goes to the end of all the text, not just past the inserted part.
        mEditText.setSelection(endLength);
    }

    private  boolean shouldPrependSpace() {
        final boolean shouldPrependSpace;
        if ((mEditText.getInputType() & 0x2) == 0 || mEditText.getInputType() == 3) {
           if ((mEditText.getInputType() & 0xb0) != 0xb0 && (mEditText.getInputType() & 0x00000010) != 0) {
               shouldPrependSpace = false;
           } else {
               final int selectionEnd = mEditText.getSelectionEnd();
               // No space is added at position 0 or after an existing space: with "abc" and the
               // cursor at 3, "word" goes in as " word"; with the cursor at 0, it goes in as
               // "word".
               shouldPrependSpace = selectionEnd != 0 && mEditText.getText().charAt(selectionEnd - 1) != ' ';
           }
        } else {
            shouldPrependSpace = false;
        }
        return shouldPrependSpace;
    }
}
