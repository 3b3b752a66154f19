/*
 * Supplies one title row for a page, created as a PageTitleViewHolder that receives the
 * page-change listener and is bound to the page on each bind.
 */
package com.cytario.prontoforms.ui.form;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.PageWrapper;
import com.cytario.prontoforms.ui.form.views.PageTitleViewHolder;

public class PageTitleAdapter implements ViewHolderAdapter<RecyclerView.ViewHolder> {

    private final OnChangePageListener mListener;
    private final PageWrapper mPage;

    public PageTitleAdapter(PageWrapper page, OnChangePageListener listener) {

        mPage = page;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PageTitleViewHolder.newInstance(parent, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always creates a PageTitleViewHolder for this
        // adapter.
        PageTitleViewHolder pageHolder = ((PageTitleViewHolder) holder);
        pageHolder.bind(mPage);
    }

    @Override
    public int getItemCount() {
        // A page has exactly one title row.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type VIEW_TYPE_PAGE_TITLE must not clash with the footer adapter's
        // VIEW_TYPE_PAGE_FOOTER.
        return MultiSectionAdapter.VIEW_TYPE_PAGE_TITLE;
    }

    @Override
    public boolean hasViewType(int viewType) {
        // Claims only VIEW_TYPE_PAGE_TITLE, the single type getItemViewType returns.
        return viewType == MultiSectionAdapter.VIEW_TYPE_PAGE_TITLE;
    }
}
