package com.cytario.prontoforms.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Removes the fragment shown in the given container, if any.
     */
    public static void remove(FragmentManager fm, int containerId) {
        Fragment fragment = fm.findFragmentById(containerId);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
