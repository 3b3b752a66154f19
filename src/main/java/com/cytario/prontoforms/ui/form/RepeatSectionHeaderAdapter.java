/*
 * Shows the header of a single repeat section as a one-item list, which stays empty until
 * updateSection supplies a section.
 */
package com.cytario.prontoforms.ui.form;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.form.views.RepeatHeaderViewHolder;

public class RepeatSectionHeaderAdapter extends RecyclerView.Adapter<RepeatHeaderViewHolder> {

    private RepeatSectionWrapper mSection;

    @Override
    public RepeatHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only called while a section is set, since the item count is 0 otherwise.
        int margin = parent.getResources().getDimensionPixelSize(R.dimen.question_separator_margin);

        // Full width plus a margin on each side, never narrower than the parent; full width 800
        // and margin 8 give 816 even in a 600-wide parent.
        int width = Math.max(mSection.getFullWidth() + margin * 2, parent.getWidth());

        return RepeatHeaderViewHolder.newInstance(parent, mSection, width);
    }

    @Override
    public void onBindViewHolder(RepeatHeaderViewHolder holder, int position) {
        holder.bind(mSection.getSection().getLayout());
    }

    @Override
    public int getItemCount() {
        return mSection == null ? 0 : 1;
    }

    public void updateSection(RepeatSectionWrapper section) {
        this.mSection = section;
        // Full refresh, because the count can switch between 0 and 1.
        notifyDataSetChanged();
    }
}
