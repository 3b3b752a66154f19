/*
 * Shows a colour picker for the sketch pad, starting from a colour passed in through the fragment
 * arguments. onCreateDialog builds a ColorPickerPreference, gives it the old colour as an ARGB
 * summary, has it show its dialog and returns that dialog. A changed colour is written back into
 * the same arguments bundle under the key "color".
 */
package com.cytario.prontoforms.ui.drawing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.ui.colorpicker.ColorPickerDialog;
import com.cytario.prontoforms.ui.colorpicker.ColorPickerPreference;
import com.cytario.prontoforms.ui.colorpicker.ColorPickerView;

public class DrawingColorSelectDialog extends DialogFragment implements ColorPickerView.OnColorChangedListener {
    public static final int DEFAULT_COLOR = 0xFF2E2E2E;

    private static final String ARG_COLOR = "old-color";

    public static DrawingColorSelectDialog newInstance(int oldColor) {
        DrawingColorSelectDialog fragment = new DrawingColorSelectDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, oldColor);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public ColorPickerDialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments come from newInstance, and a fragment built any other way has none to read
        // here.
        Bundle args = getArguments();
        int oldColor = args.getInt(ARG_COLOR);

        // Use the ColorPickerPreference internally.
        ColorPickerPreference preference = new ColorPickerPreference(getActivity());
        preference.setSummary(ColorPickerPreference.convertToARGB(oldColor));
        preference.showDialog(savedInstanceState);
        preference.setActivity(getActivity());

        return preference.mDialog;
    }

    @Override
    public void onColorChanged(int newColor) {
        Bundle args = getArguments();
        args.putInt("color", newColor);
    }
}
