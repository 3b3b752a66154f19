/*
 * Fills the header row of a repeat table. The background and text colours are parsed from the
 * Layout, and each cell shows its header text.
 */
package com.cytario.prontoforms.ui.form.views;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.Layout;

/**
 * Responsible for displaying header cells.
 */
public class RepeatHeaderViewHolder extends AbstractRepeatRowViewHolder {

    public static RepeatHeaderViewHolder newInstance(ViewGroup parent, RepeatSectionWrapper sectionWrapper, int width) {
        return new RepeatHeaderViewHolder(parent, sectionWrapper, width);
    }

    protected RepeatHeaderViewHolder(ViewGroup parent, RepeatSectionWrapper sectionWrapper, int width) {
        super(parent, sectionWrapper, width);
    }

    public void bind(Layout layout) {
        int backgroundColor;
		// Any exception from parsing, including a null or malformed colour string, falls back to
		// grey.
		try {
            backgroundColor = Color.parseColor(layout.getHeaderBackgroundColour());
        } catch (Exception e) {
            backgroundColor = ContextCompat.getColor(itemView.getContext(), R.color.grey);
        }

        boolean hasCustomTextColor = false;
        // The -1 is never applied, because the text colour is only set when parsing succeeds.
        int textColor = -1;
        try {
            textColor = Color.parseColor(layout.getHeaderFontColour());
            hasCustomTextColor = true;
        } catch (Exception ignored) {
        }


        getRowView().setBackgroundColor(backgroundColor);

        for (CellReference cellReference : getCellReferences()) {
            cellReference.textView.setText(cellReference.cell.getHeader());
            // Without a custom colour, each cell keeps its existing text colour.
            if (hasCustomTextColor) {
                cellReference.textView.setTextColor(textColor);
            }
        }
    }

}
