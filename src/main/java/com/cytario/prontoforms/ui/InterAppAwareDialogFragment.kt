package com.cytario.prontoforms.ui

import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.cytario.prontoforms.ProntoFormsApplication

/**
 * Tells the application that an inter app dialog is open from the moment the dialog is created
 * until it is dismissed.
 */
open class InterAppAwareDialogFragment: DialogFragment() {

    /**
     * Marking the dialog open in onCreate covers the whole span until onDismiss clears it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogOpened(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setDialogOpened(false)
    }

    /**
     * With no attached activity the flag is left unchanged; the application object must be a
     * ProntoFormsApplication or the cast throws.
     */
    private fun setDialogOpened(ongoing: Boolean) {
        val activity = activity
        if (activity != null) {
            (activity.application as ProntoFormsApplication).setInterAppDialogOpened(ongoing)
        }
    }
}
