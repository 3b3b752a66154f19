package com.cytario.prontoforms.ui;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose content follows a text filter (the home screen's search box).
 */
public abstract class FilterFragment extends Fragment {

    private String mFilter;

    public FilterFragment() {
    }

    /**
     * An empty filter counts as none.
     */
    public void setFilter(String filter) {
        // Null and "" both become null, so getFilter never returns an empty string.
        String newFilter = filter == null || filter.isEmpty() ? null : filter;
        // Fires only on a real change: setting "" while no filter is set does not call
        // onFilterChanged.
        boolean changed = newFilter == null ? mFilter != null : !newFilter.equals(mFilter);
        mFilter = newFilter;
        if (changed) {
            onFilterChanged();
        }
    }

    public String getFilter() {
        return mFilter;
    }

    protected void onFilterChanged() {
    }

    /**
     * Called when the host stops showing this fragment (tab switched away).
     */
    public void onRemoveFromParent() {
    }
}
