/*
 * A plain Dialog laid out in code: a spinner followed by a text view in a horizontal row, with
 * 24dp padding all round. setMessage changes only the text.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message.
 */
public class ProntoFormsProgressDialog extends Dialog {

    private final TextView mMessageView;

    public ProntoFormsProgressDialog(Context context) {
        super(context);
        int padding = PixelUtil.dpToPx(24);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        // Left padding only, so the text sits 24dp away from the spinner.
        mMessageView.setPadding(padding, 0, 0, 0);
        layout.addView(mMessageView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
