/*
 * Wraps a ColorPickerView above a full-width button in a code-built dialog. Each change in the
 * view comes back through onColorChanged, which repaints the button with the colour and a readable
 * text colour. Only a click on the button passes the picked colour to the outside listener and
 * closes the dialog. The current colour is saved with the dialog state and applied again on
 * restore.
 */
package com.cytario.prontoforms.ui.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cytario.prontoforms.R;

/**
 * Shows a {@link ColorPickerView}; the button below it shows the picked colour and reports it to
 * the listener on click.
 */
public class ColorPickerDialog extends Dialog implements ColorPickerView.OnColorChangedListener {
    private static final String STATE_COLOR = "color";

    private final ColorPickerView mColorPicker;
    private final Button mNewColor;
    /**
     * The outside listener, told only on the button click; the view's live changes go to this
     * dialog.
     */
    private ColorPickerView.OnColorChangedListener mListener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        setTitle(R.string.SketchPadColorTitle);
        float density = context.getResources().getDisplayMetrics().density;

        mColorPicker = new ColorPickerView(context);
        mColorPicker.setOnColorChangedListener(this);
        mNewColor = new Button(context);
        mNewColor.setText(android.R.string.ok);
        mNewColor.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onColorChanged(mColorPicker.getColor());
            }
            dismiss();
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mColorPicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (240 * density)));
        layout.addView(mNewColor, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // Runs after the button exists, since setColor repaints it through onColorChanged.
        setColor(initialColor);
    }

    public void setOnColorChangedListener(ColorPickerView.OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Reads the view, so it returns the colour shown even when the button has not been clicked.
     */
    public int getColor() {
        return mColorPicker.getColor();
    }

    private void setColor(int color) {
        mColorPicker.setColor(color);
        // ColorPickerView.setColor does not notify its listener, so the button is repainted here
        // by hand.
        onColorChanged(color);
    }

    @Override
    public void onColorChanged(int color) {
        mNewColor.setBackgroundColor(color);
        // Dark colours get white text, light ones black, so the label stays readable.
        mNewColor.setTextColor((0.299 * ((color >> 16) & 0xFF) + 0.587 * ((color >> 8) & 0xFF)
                + 0.114 * (color & 0xFF)) < 128 ? 0xFFFFFFFF : 0xFF000000);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(STATE_COLOR, mColorPicker.getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the key is missing, the current colour is kept.
        setColor(savedInstanceState.getInt(STATE_COLOR, mColorPicker.getColor()));
    }
}
