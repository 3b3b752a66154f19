/*
 * Shows DialogFragments by tag through FragmentManager transactions. show dismisses any open
 * dialog with the same tag first. showAllowingStateLoss commits without the saved-state check.
 * replace swaps out an old dialog and its back-stack entry.
 */
package com.cytario.prontoforms.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class DialogUtils {
    private DialogUtils() {
        //no instance
    }

    public static void show(FragmentManager fm, DialogFragment dialog, String tag) {
        FragmentTransaction ft = fm.beginTransaction();

        // The cast assumes any fragment found under this tag is a DialogFragment.
        DialogFragment prev = (DialogFragment) fm.findFragmentByTag(tag);

        if (prev != null) {
            prev.dismiss();
        }

        ft.addToBackStack(null);
        dialog.show(ft, tag);
    }

    public static void showAllowingStateLoss(FragmentManager fm, DialogFragment dialog, String tag) {
        // Does nothing if the manager is destroyed, since nothing could be shown there.
        if (fm.isDestroyed()) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();
    }

    public static void replace(FragmentManager fm, DialogFragment dialog, String oldTag, String newTag) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(oldTag);

        if (prev == null) {
            ft.addToBackStack(null);
            dialog.show(ft, newTag);
        } else {
            // Pops the back-stack entry left by the old dialog before removing it, so only the new
            // dialog's entry stays.
            fm.popBackStack();
            ft.remove(prev);
            ft.addToBackStack(null);
            dialog.show(ft, newTag);
        }
    }
}
