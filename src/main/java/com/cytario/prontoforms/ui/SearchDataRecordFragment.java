/*
 * The search tab lists the server's sent items that match the current filter. Changing the filter
 * sends a Request.Search through ApplicationManager, or clears the list when the filter is null.
 * The host passes finished requests to onRequestComplete, which fills SearchAdapter and the empty
 * state. Clicking a claimable item sends a claim request. The filter is saved in the instance
 * state and restored when the activity is created.
 */
package com.cytario.prontoforms.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.forms.manage.SentItemResponse;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.databinding.FragmentSearchDataRecordBinding;

import java.util.ArrayList;

/**
 * The search tab: searches the server's sent items by record name (the filter). A claimable
 * (incomplete) item is claimed so that it comes back as a draft.
 */
public class SearchDataRecordFragment extends FilterFragment implements SearchAdapter.OnItemClickListener {

    private static final String STATE_FILTER = "prontoforms.search_filter";

    private SearchAdapter mAdapter;
    private FragmentSearchDataRecordBinding mBinding;

    public SearchDataRecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list starts empty and shows the empty text until a successful search reports items.
        mBinding = FragmentSearchDataRecordBinding.inflate(inflater, container, false);
        mBinding.recyclerViewSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SearchAdapter(new ArrayList<>(), this);
        mBinding.recyclerViewSearch.setAdapter(mAdapter);
        mBinding.setEmptyText(getString(R.string.SearchEmptyListText));
        mBinding.setEmpty(true);
        return mBinding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A filter that is already set wins over the saved one. The saved value is restored only
        // when no filter has been set yet.
        if (savedInstanceState != null && getFilter() == null) {
            setFilter(savedInstanceState.getString(STATE_FILTER));
        } else if (getFilter() != null) {
            // onFilterChanged returns early while mAdapter is null, so a filter set before the
            // view existed starts its search here.
            onFilterChanged();
        }
    }

    /**
     * The host forwards completed requests here; search results fill the list.
     */
    public void onRequestComplete(Request request) {
        // Only successful searches count. Other request types, failures, and results that arrive
        // before the view exists are ignored.
        if (request instanceof Request.Search && request.isSuccessful() && mAdapter != null) {
            Request.Search search = (Request.Search) request;
            // A null item list is treated as no matches, so the empty text shows.
            mAdapter.updateItems(search.getItems() == null ? new ArrayList<>() : search.getItems());
            mBinding.setEmpty(mAdapter.getItemCount() == 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FILTER, getFilter());
    }

    @Override
    protected void onFilterChanged() {
        if (mAdapter == null) {
            return;
        }
        if (getFilter() == null) {
            mAdapter.updateItems(new ArrayList<>());
            mBinding.setEmpty(true);
        } else {
            ApplicationManager.getInstance().processRequest(new Request.Search(getFilter(), "1"));
        }
    }

    @Override
    public void onItemClick(SentItemResponse item) {
        // Clicks on items that are not claimable do nothing.
        if (item.isClaimable()) {
            ApplicationManager.getInstance().processRequest(new ReconcileRequest.ClaimDataRecord(item.getIdentifier()));
        }
    }
}
