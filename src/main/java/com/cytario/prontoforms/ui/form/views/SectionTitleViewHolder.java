/*
 * Section header row that shows the section name and, for sections whose style is collapsible, a
 * toggle arrow. The arrow sits at 0 degrees when expanded and at -180 when collapsed. bind resets
 * the state from the adapter's data. A tap flips the state through changeExpandedState, which
 * turns the arrow and tells the listener the adapter position and new state. Sections that cannot
 * collapse hide the arrow and ignore taps.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.SectionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.form.OnSectionExpandedListener;

public class SectionTitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView mTitleText;
    private final View mToggleView;
    private final OnSectionExpandedListener mListener;
    private boolean mCollapsible;
    private boolean mExpanded;

    public static SectionTitleViewHolder newInstance(ViewGroup parent, OnSectionExpandedListener listener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_view_section_header, parent, false);
        return new SectionTitleViewHolder(view, listener);
    }

    protected SectionTitleViewHolder(View itemView, OnSectionExpandedListener listener) {
        super(itemView);
        mListener = listener;
        mTitleText = itemView.findViewById(R.id.section_title);
        mToggleView = itemView.findViewById(R.id.toggle_button);
    }

    public void bind(SectionWrapper sectionWrapper, boolean isExpanded) {
        // A section with no style counts as not collapsible.
        mCollapsible = sectionWrapper.getSection().getStyle() != null && sectionWrapper.getSection().getStyle().getCollapsible();
        mExpanded = isExpanded;
        mTitleText.setText(sectionWrapper.getSection().getName());

        // Stops any rotation still running from an earlier binding of this recycled view before
        // setting the new angle.
        mToggleView.animate().cancel();
        mToggleView.setRotation(isExpanded ? 0 : -180);

        mToggleView.setVisibility(mCollapsible ? View.VISIBLE : View.GONE);
        // Removing the click listener keeps sections that cannot collapse from reacting to taps.
        itemView.setOnClickListener(mCollapsible ? this : null);
    }

    @Override
    public void onClick(View v) {
        changeExpandedState(!mExpanded, true);
    }

    public void changeExpandedState(boolean expanded, boolean animate) {
        // Returns early when the section cannot collapse or is already in the requested state, so
        // the listener hears only real changes. For example, a call with true while already
        // expanded does nothing.
        if (!mCollapsible || expanded == mExpanded) {
            return;
        }
        mExpanded = expanded;

        if (animate) {
            mToggleView.animate().rotation(expanded ? 0 : -180);
        } else {
            mToggleView.setRotation(expanded ? 0 : -180);
        }
        mListener.onSectionExpanded(getAdapterPosition(), expanded);
    }
}
