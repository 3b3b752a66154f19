/*
 * Builds the trailing cell of a repeat section. It has an add-entry button and an optional
 * full-view button. bind enables adding only when the section allows it. Clicks launch either the
 * repeat-section screen for a new row path or the summary screen for the section path. The cell
 * width is set at construction and again on resize.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.requests.ActivityRepeatSectionRequest;
import com.cytario.prontoforms.requests.ActivityRepeatSummaryRequest;
import com.cytario.prontoforms.ui.custom.Resizable;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.FormPath;

public class RepeatAddItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Resizable {

    public static RepeatAddItemViewHolder newInstance(AbstractFormActivity activity, ViewGroup parent, int width, boolean withFullViewButton) {
        // Inflated against the parent without attaching, so the RecyclerView adds the view itself
        // while the layout params still come from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_repeat_add_item, parent, false);
        return new RepeatAddItemViewHolder(activity, view, width, withFullViewButton);
    }

    private final View mAddButton;
    private RepeatSectionWrapper mSection;
    private AbstractFormActivity mActivity;

    private RepeatAddItemViewHolder(AbstractFormActivity activity, View itemView, int width, boolean withFullViewButton) {
        super(itemView);
        this.mActivity = activity;
        mAddButton = itemView.findViewById(R.id.button_add_entry);

        View button = itemView.findViewById(R.id.button_full_view);
        button.setVisibility(withFullViewButton ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is GONE; a hidden button receives no clicks.
        button.setOnClickListener(this);

        // The cast relies on the parent being a RecyclerView, so the inflated view carries
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = width;
        itemView.setLayoutParams(layoutParams);
        }

    public void bind(RepeatSectionWrapper section) {
        this.mSection = section;
        mAddButton.setEnabled(mSection.canAdd());
        // The listener is removed while adding is not allowed, so a disabled button cannot start
        // an entry.
        mAddButton.setOnClickListener(mSection.canAdd() ? this : null);
        itemView.setTag(R.id.tag_section_name, mSection.getSection().getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_entry:
                // A fresh unique row id is appended to the section path, so the launched screen
                // edits a new row rather than an existing one.
                FormPath path = mSection.getPath().builder().row(LangUtils.generateUniqueId()).build();
                ActivityRepeatSectionRequest.launch(mActivity, path);
                break;

            case R.id.button_full_view:
                ActivityRepeatSummaryRequest.launch(mActivity, mSection.getPath());
                break;

        }
    }

    @Override
    public void resize(int width) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = width;
        itemView.setLayoutParams(params);
    }

}
