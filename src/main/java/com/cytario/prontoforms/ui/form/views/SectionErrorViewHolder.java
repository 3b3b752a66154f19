/*
 * Builds a list row that shows an error message for a section. The row is inflated from
 * repeat_section_error and sized to the given section width when created; bind only replaces the
 * text.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.ViewUtils;

public class SectionErrorViewHolder extends RecyclerView.ViewHolder {

    public static SectionErrorViewHolder newInstance(ViewGroup parent, int sectionWidth) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.repeat_section_error, parent, false);
        return new SectionErrorViewHolder(view, sectionWidth);
    }

    private TextView mTextView;

    private SectionErrorViewHolder(View itemView, int sectionWidth) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.error_text);
        // The width is applied once here; bind does not change it.
        ViewUtils.setWidth(itemView, sectionWidth);
    }

    public void bind(String error) {
        mTextView.setText(error);
    }
}
