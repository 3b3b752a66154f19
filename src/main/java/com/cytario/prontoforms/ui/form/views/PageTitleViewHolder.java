package com.cytario.prontoforms.ui.form.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.PageWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.ViewUtils;
import com.cytario.prontoforms.ui.form.OnChangePageListener;

/**
 * Recycler view holder for a form page header. It shows the page title and previous and next arrow
 * buttons, and passes arrow taps to an OnChangePageListener. newInstance inflates the header
 * layout, bind sets the title and arrow state for one page, and onClick chooses the listener call
 * by view id. The holder does not track the page itself; arrow state is only as current as the
 * last bind.
 */
public class PageTitleViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private final OnChangePageListener mListener;

    private final TextView mPageTitle;
    private final ImageButton mPreviousButton;
    private final ImageButton mNextButton;

    public static PageTitleViewHolder newInstance(ViewGroup parent,
                                                  OnChangePageListener listener) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, since the RecyclerView adds the item view itself.
        final View view = inflater.inflate(R.layout.form_page_header, parent, false);

        return new PageTitleViewHolder(view, listener);
    }

    protected PageTitleViewHolder(View itemView, OnChangePageListener listener) {
        super(itemView);

        mListener = listener;

        mPageTitle = itemView.findViewById(R.id.page_title);

        mPreviousButton = itemView.findViewById(R.id.previous);
        mPreviousButton.setOnClickListener(this);

        mNextButton = itemView.findViewById(R.id.next);
        mNextButton.setOnClickListener(this);

        // Both arrows share one tint list; bind changes their enabled state.
        ViewUtils.setTintList(mPreviousButton, R.color.tint_page_arrow);
        ViewUtils.setTintList(mNextButton, R.color.tint_page_arrow);
    }

    public void bind(PageWrapper page) {
        mPageTitle.setText(page.getTitle());

        // Both flags are true only for a one-page form, so both arrows are hidden.
        if (page.isFirstPage() && page.isLastPage()) {
            // if this is the only page, arrows make no sense
            mPreviousButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        } else {
            mPreviousButton.setVisibility(View.VISIBLE);
            // Example: on the first of three pages, previous is visible but disabled and next is
            // enabled; on the last page it is the reverse.
            mPreviousButton.setEnabled(!page.isFirstPage());

            mNextButton.setVisibility(View.VISIBLE);
            mNextButton.setEnabled(!page.isLastPage());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.next:
                mListener.onNextPage();
                break;

            case R.id.previous:
                mListener.onPreviousPage();
                break;
        }
    }
}
