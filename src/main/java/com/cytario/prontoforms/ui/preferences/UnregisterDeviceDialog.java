/*
 * Asks the user to confirm unregistering the device and, on Yes, calls onUnregisterDevice on the
 * attached context; Cancel only closes the dialog.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class UnregisterDeviceDialog extends DialogFragment {

    private Listener mListener;

    public static UnregisterDeviceDialog newInstance() {
        return new UnregisterDeviceDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Listener, or this cast fails when the dialog attaches.
        mListener = (Listener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.UnregisterDialogTitle)
                .setMessage(R.string.UnregisterDialogMessage)
                .setPositiveButton(R.string.Yes, (dialog, which) -> mListener.onUnregisterDevice())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    public interface Listener {
        void onUnregisterDevice();
    }

}
