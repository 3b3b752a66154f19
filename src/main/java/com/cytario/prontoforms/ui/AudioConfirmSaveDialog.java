/*
 * Asks whether a recording should be saved or discarded and forwards the choice to the host
 * activity. The host must implement OnConfirmListener, because the listener is taken from the
 * activity when the dialog attaches.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class AudioConfirmSaveDialog extends DialogFragment {
    private OnConfirmListener mListener;

    public static AudioConfirmSaveDialog newInstance() {
        return new AudioConfirmSaveDialog();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The Context parameter is ignored, and a host activity that does not implement
        // OnConfirmListener throws ClassCastException here.
        mListener = (OnConfirmListener) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.audio_dialog_title)
                .setMessage(R.string.audio_dialog_message)
                .setPositiveButton(R.string.SaveText,
                        (dialog, which) -> mListener.onConfirmSave()
                )
                .setNegativeButton(R.string.DiscardText,
                        (dialog, which) -> mListener.onConfirmDiscard()
                )
                .create();
    }

    /**
     * AudioRecordingActivity implements this to save or discard its recording.
     */
    public interface OnConfirmListener {
        void onConfirmSave();

        void onConfirmDiscard();
    }
}
