/*
 * A full-screen warning that offers to open the screen-lock settings or to exit. The hosting
 * context must implement Listener; onAttach casts it and throws ClassCastException otherwise. Each
 * button dismisses the dialog before calling the listener, and cancelling the dialog counts as
 * exiting.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.prontoforms.R;

public class ScreenLockDialog extends FullScreenDialog {

    public static ScreenLockDialog newInstance() {
        return new ScreenLockDialog();
    }

    /**
     * Callbacks the host activity must supply; ScreenLockProtectedActivity implements both.
     */
    interface Listener {
        void onOpenSettings();

        void onExit();
    }

    private Listener mListener;

    public ScreenLockDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the context itself, so it always belongs to the current host after the
        // dialog is re-attached.
        mListener = ((Listener) context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_screen_lock, container, false);

        ((TextView) view.findViewById(R.id.warning_title))
                .setText(R.string.title_screen_lock);
        ((TextView) view.findViewById(R.id.warning_text))
                .setText(R.string.text_screen_lock);
        ((ImageView) view.findViewById(R.id.warning_icon))
                .setImageResource(R.drawable.ic_screen_lock);

        view.findViewById(R.id.settings).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onOpenSettings();
            }
        });

        View exit = view.findViewById(R.id.exit);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(v -> {
            dismiss();
            // The null checks cover a click that arrives while no host is attached.
            if (mListener != null) {
                mListener.onExit();
            }
        });

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or any other cancel is treated the same as pressing exit.
        if (mListener != null) {
            mListener.onExit();
        }
    }
}
