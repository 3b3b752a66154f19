/*
 * Supplies the single footer row of a form page, holding the send button wired to an
 * OnSendClickListener. The row always exists; onBindViewHolder only changes its visibility.
 */
package com.cytario.prontoforms.ui.form;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.PageWrapper;

class PageFooterAdapter implements ViewHolderAdapter<RecyclerView.ViewHolder> {

    private final OnSendClickListener mListener;
    private final PageWrapper mPageWrapper;

    public PageFooterAdapter(PageWrapper pageWrapper, OnSendClickListener listener) {

        mPageWrapper = pageWrapper;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PageFooterViewHolder.newInstance(parent,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Visible only when the page's parent is a DataRecordWrapper and this is its last page;
        // any other parent or page gets a GONE footer.
        if (mPageWrapper.getParent() instanceof DataRecordWrapper && mPageWrapper.isLastPage()) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, so whether the footer appears is decided by visibility in
        // onBindViewHolder, not by the item count.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type VIEW_TYPE_PAGE_FOOTER must not clash with the title adapter's
        // VIEW_TYPE_PAGE_TITLE.
        return MultiSectionAdapter.VIEW_TYPE_PAGE_FOOTER;
    }

    @Override
    public boolean hasViewType(int viewType) {
        // Claims only VIEW_TYPE_PAGE_FOOTER, the single type getItemViewType returns.
        return viewType == MultiSectionAdapter.VIEW_TYPE_PAGE_FOOTER;
    }
}
