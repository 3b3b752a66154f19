/*
 * A banner that shows a PresentableError's message and stays hidden until show is called; setError
 * only updates the text. Tapping the message opens an alert with the details and hands it to the
 * details listener before it is shown. The close text hides the banner and then tells the dismiss
 * listener.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;

/**
 * A status panel showing the last non-modal error: tap for details, the close button dismisses.
 */
public class ErrorView extends LinearLayout {

    public interface OnDetailsClickListener {
        void onDetailsClick(Dialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final TextView mMessageView;
    private PresentableError mError;
    private OnDetailsClickListener mDetailsClickListener;
    private OnDismissListener mDismissListener;

    /**
     * The layout is built in code, and the message takes all the width left beside the close text
     * through weight 1. Padding is dpToPx(12) at the sides and half of that at top and bottom.
     */
    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.error));
        int padding = PixelUtil.dpToPx(12);
        setPadding(padding, padding / 2, padding, padding / 2);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(ContextCompat.getColor(context, R.color.white));
        addView(mMessageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText(R.string.Close);
        close.setTextColor(ContextCompat.getColor(context, R.color.white));
        close.setPadding(padding, 0, 0, 0);
        close.setOnClickListener(v -> {
            hide();
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
        });
        addView(close);
        mMessageView.setOnClickListener(v -> showDetails());
        setVisibility(GONE);
    }

    public void setOnDetailsClickListener(OnDetailsClickListener listener) {
        mDetailsClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void setError(PresentableError error) {
        mError = error;
        // A null error clears the text; the banner's visibility is not changed here.
        mMessageView.setText(error == null ? null : error.message);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void showDetails() {
        // With no error set, a tap on the message does nothing.
        if (mError == null) {
            return;
        }
        // The title falls back to the warning string, and the message falls back to the short
        // message when there are no details.
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(mError.title != null ? mError.title : getContext().getString(R.string.WarningDialogTitle))
                .setMessage(mError.details != null ? mError.details : mError.message)
                .setPositiveButton(R.string.OK, null)
                .create();
        // The listener is optional, and the dialog is shown either way.
        if (mDetailsClickListener != null) {
            mDetailsClickListener.onDetailsClick(dialog);
        }
        dialog.show();
    }
}
