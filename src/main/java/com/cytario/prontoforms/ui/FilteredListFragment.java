/*
 * Builds the shared screen for tag- and text-filtered lists. onCreateView inflates the layout,
 * creates the subclass's adapter and seeds it with the current filter, and onViewCreated then
 * shows or hides the tag bar. onFilterChanged passes later text changes to the adapter,
 * onTagChanged refreshes the bar, and onLoadFinished toggles the empty text. Subclasses supply the
 * adapter and the empty message.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A tagged list with a text filter: a RecyclerView over a FilteredAdapter, an empty text and a
 * bar showing the selected tags that clears them when tapped.
 */
public abstract class FilteredListFragment extends TagFragment {

    /**
     * Null until onCreateView runs, which is why onFilterChanged and onLoaderReset check it first.
     */
    private FilteredAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private TextView mClearTagView;

    protected abstract FilteredAdapter createAdapter();

    protected abstract String getEmptyText();

    protected FilteredAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filtered_list, container, false);
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyView = view.findViewById(R.id.empty);
        mClearTagView = view.findViewById(R.id.clear_tag);
        mAdapter = createAdapter();
        // Seeding here covers a filter set before the view existed, when onFilterChanged skipped
        // the missing adapter.
        mAdapter.setFilter(getFilter());
        mRecyclerView.setAdapter(mAdapter);
        mClearTagView.setOnClickListener(v -> {
            // An empty list clears every selected tag; the clear-tag listener, if any, is told
            // afterwards.
            filterByTags(new ArrayList<>(), true);
            if (mClearTagListener != null) {
                mClearTagListener.onClearTag();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTagBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items in the tags menu group filter by just the tag named in the item's title.
        if (item.getGroupId() == R.id.group_tags && item.getTitle() != null) {
            filterByTags(Collections.singletonList(item.getTitle().toString()), false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTagChanged() {
        updateTagBar();
    }

    @Override
    protected void onFilterChanged() {
        if (mAdapter != null) {
            mAdapter.setFilter(getFilter());
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The empty message is shown only when the adapter holds no items; before the view exists
        // there is nothing to update.
        if (mEmptyView != null) {
            boolean empty = mAdapter.getItemCount() == 0;
            mEmptyView.setText(getEmptyText());
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the cursor so the adapter no longer holds one the loader is about to close.
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Hidden when no tag is selected; otherwise the tags are joined with ", " into the clear_tags
     * text, e.g. "red, blue". Returns early until onCreateView has found the bar.
     */
    private void updateTagBar() {
        if (mClearTagView == null) {
            return;
        }
        if (mFilterTags.isEmpty()) {
            mClearTagView.setVisibility(View.GONE);
        } else {
            mClearTagView.setText(getString(R.string.clear_tags, TextUtils.join(", ", mFilterTags)));
            mClearTagView.setVisibility(View.VISIBLE);
        }
    }
}
