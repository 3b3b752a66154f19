package com.cytario.prontoforms.ui.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.preference.Preference;

/**
 * A colour preference whose summary holds the colour as #AARRGGBB. Its dialog starts from that
 * colour; a picked colour becomes the new summary and is passed on to the activity when that
 * activity is a {@link ColorPickerView.OnColorChangedListener}.
 */
public class ColorPickerPreference extends Preference implements ColorPickerView.OnColorChangedListener {

    public ColorPickerDialog mDialog;
    private Activity mActivity;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds {@link #mDialog}; whoever hosts it shows it (a DialogFragment also restores the
     * dialog's saved state itself).
     */
    public void showDialog(Bundle state) {
        // The start colour is parsed from the summary. A missing or unparsable summary gives
        // black.
        mDialog = new ColorPickerDialog(getContext(), convertToColorInt(String.valueOf(getSummary())));
        mDialog.setOnColorChangedListener(this);
    }

    @Override
    public void onColorChanged(int color) {
        // The summary keeps all eight hex digits including alpha, so it parses back to the same
        // colour.
        setSummary(convertToARGB(color));
        // Only an activity that implements the listener is told.
        if (mActivity instanceof ColorPickerView.OnColorChangedListener) {
            ((ColorPickerView.OnColorChangedListener) mActivity).onColorChanged(color);
        }
    }

    public static String convertToARGB(int color) {
        // Example: opaque red 0xFFFF0000 gives "#FFFF0000".
        return String.format("#%08X", color);
    }

    /**
     * Parses #RRGGBB or #AARRGGBB; anything else gives black.
     */
    public static int convertToColorInt(String argb) {
        try {
            return Color.parseColor(argb);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
