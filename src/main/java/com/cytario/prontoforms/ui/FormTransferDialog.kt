/*
 * Asks the user to confirm a transfer and, when they press the positive button, calls back into
 * the hosting activity. The activity is taken as the listener when the fragment attaches.
 */
package com.cytario.prontoforms.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.cytario.prontoforms.R

import kotlin.jvm.JvmStatic

/**
 * Dialog that is shown to the user to confirm that they want to transfer the currently selected
 * form(s).
 */
class FormTransferDialog : DialogFragment() {
    private var mListener: OnTransferConfirmListener? = null

    public interface OnTransferConfirmListener {
        public fun onTransferConfirm()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The hosting activity must implement OnTransferConfirmListener, or this cast throws
        // ClassCastException.
        mListener = activity as OnTransferConfirmListener?
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Confirm calls the listener only if it is set. Cancel has no handler, so it only
        // dismisses the dialog.
        return AlertDialog.Builder(requireActivity())
                .setMessage(R.string.TransferDialogMessageForm)
                .setPositiveButton(R.string.Confirm) { _, _ -> mListener?.onTransferConfirm() }
                .setNegativeButton(R.string.Cancel, null)
                .show()
    }

    companion object {
        @JvmStatic
        fun newInstance(): FormTransferDialog {
            return FormTransferDialog()
        }
    }
}
