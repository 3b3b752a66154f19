/*
 * Edit field that checks RestrictionSettings before each text context-menu action: select-all
 * always runs, paste needs canPaste, and every other item, such as copy or cut, needs canCopy. A
 * blocked action shows a message and returns false without changing the text.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.RestrictionSettings;

/**
 * EditText which restrict user from performing Copy-n-Paste operations if corresponding
 * option of RestrictionsSettings is disabled.
 */
public class RestrictedEditText extends AppCompatEditText {
    /**
     * One toast is created per view and reused, so repeated blocked attempts update a single toast
     * instead of queueing new ones.
     */
    private Toast mToast;

    public RestrictedEditText(Context context) {
        super(context);

        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
    }

    public RestrictedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
    }

    public RestrictedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Settings are fetched on each menu action, so a change in restrictions applies to the
        // next action.
        RestrictionSettings restrictionSettings =
            RestrictionSettings.getInstance(getContext());

        switch (id) {
            case android.R.id.selectAll:
                return super.onTextContextMenuItem(id);
            case android.R.id.paste:
            case android.R.id.pasteAsPlainText:
                if (restrictionSettings.canPaste()) {
                    return super.onTextContextMenuItem(id);
                } else {
                    mToast.setText(R.string.restrictions_can_copy_paste_error_message);
                    mToast.show();
                    return false;
                }
            default:
                if (restrictionSettings.canCopy()) {
                    return super.onTextContextMenuItem(id);
                } else {
                    mToast.setText(R.string.restrictions_can_copy_paste_error_message);
                    mToast.show();
                    return false;
                }
        }
    }
}
