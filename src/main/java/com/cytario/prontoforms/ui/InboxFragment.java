/*
 * Inbox screen that works out from the inbox records which views to offer, and then hosts them. A
 * cursor loader over the inbox URI feeds onLoadFinished, which reads each record's dispatch
 * metadata to choose tabs. When only the list tab is chosen, the tabs are hidden and a single list
 * fragment goes into a plain container. Otherwise a ViewPager is shown whose adapter builds one
 * child per tab. Filter and tag changes are passed to whichever child is current, found through
 * the container's visibility or the adapter's primary item, so setupViewVisibility must run before
 * that child is looked up.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.items.DispatchMetadata;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.DataRecordsTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InboxFragment extends TagFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tab type codes. Their numeric order is the order the tabs appear in, because onLoadFinished
     * sorts the chosen codes.
     */
    private static final int TAB_LIST = 0;
    private static final int TAB_DUE_DATE = 1;
    private static final int TAB_PRIORITY = 2;
    private static final int TAB_MAP = 3;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Holds the lone list fragment; its visibility tells getCurrentFragment which of the two modes
     * is active.
     */
    private View mListContainer;

    public InboxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);

        mListContainer = view.findViewById(R.id.container_fragment);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader this fragment starts; its results arrive in
        // onCreateLoader and onLoadFinished below.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onFilterChanged() {
        // The current child can be null, for example in pager mode before the adapter has set a
        // primary item, so the filter is only passed on when a child exists.
        FilterFragment taggedFragment = (FilterFragment) getCurrentFragment();
        if (taggedFragment != null) {
            taggedFragment.setFilter(getFilter());
        }
    }

    @Override
    protected void onTagChanged() {
        TagFragment taggedFragment = getCurrentFragment();
        if (taggedFragment != null) {
            // Passes the fragment's current tag list to the visible child, if there is one.
            taggedFragment.filterByTags(mFilterTags, true);
        }
    }

    /**
     * Returns the child that shows records: the fragment in the plain container when that
     * container is visible, otherwise the pager's primary item, which is null until setPrimaryItem
     * has run.
     */
    private TagFragment getCurrentFragment() {
        if (mListContainer.getVisibility() == View.VISIBLE) {
            return (TagFragment) getChildFragmentManager().findFragmentById(R.id.container_fragment);
        } else {
            return ((InboxPagerAdapter) mViewPager.getAdapter()).getPrimaryFragment();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every inbox record with no selection and no sort order, since only the presence of
        // metadata fields matters here.
        return new CursorLoader(getActivity(), DataRecordsTable.CONTENT_INBOX_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Tab codes found so far; the contains checks add each code at most once.
        List<Integer> shownTabList = new ArrayList<>();
        shownTabList.add(TAB_LIST); // Always show list
        if (data != null) {
            // The cursor may already have been read, so it is rewound to before the first row.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                DispatchMetadata metadata = DataRecordsTable.parseDispatchMetadata(data);
                // Records without dispatch metadata add no tabs.
                if (metadata == null) {
                    continue;
                }

                // A due date counts only when it is present and not zero.
                if (!shownTabList.contains(TAB_DUE_DATE) && metadata.getDueDate() != null && metadata.getDueDate() != 0) {
                    shownTabList.add(TAB_DUE_DATE);
                }

                if (!shownTabList.contains(TAB_PRIORITY) && !LangUtils.isEmpty(metadata.getPriority())) {
                    shownTabList.add(TAB_PRIORITY);
                }

                if (!shownTabList.contains(TAB_MAP) && metadata.getCoordinates() != null) {
                    shownTabList.add(TAB_MAP);
                }
            }
        }
        // Sorting fixes the tab order by code, whichever record revealed a tab first. For example,
        // finding a map before a due date gives [0, 3, 1], which sorts to [0, 1, 3].
        Collections.sort(shownTabList);

        // A list holding only the list code means no record has a due date, priority or
        // coordinates.
        boolean onlyList = shownTabList.size() == 1;
        setupViewVisibility(onlyList);

        FragmentManager fragmentManager = getChildFragmentManager();
        if (onlyList) {
            // Clearing the pager means a later switch back to tabs builds a fresh adapter from the
            // new tab list.
            resetViewPager();
            InboxListFragment fragment = (InboxListFragment) fragmentManager.findFragmentById(R.id.container_fragment);
            // An existing list fragment is kept as it is across reloads; a new one starts with the
            // current filter and tags.
            if (fragment == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.container_fragment, InboxListFragment.newInstance(getFilter(), mFilterTags));
                fragmentTransaction.commit();
            }
        } else {
            // The plain list fragment is removed before the pager takes over.
            FragmentUtils.remove(fragmentManager, R.id.container_fragment);

            InboxPagerAdapter adapter = (InboxPagerAdapter) mViewPager.getAdapter();
            if (adapter == null) {
                adapter = new InboxPagerAdapter(fragmentManager, shownTabList);
                mViewPager.setAdapter(adapter);
            } else {
                // The type of the tab in view is read from the old adapter before that adapter may
                // be replaced, so the same kind of tab can be selected again.
                int previousType = adapter.mShownTabList.get(mViewPager.getCurrentItem());
                // The adapter is rebuilt only when the set of tabs has changed; an equal list
                // keeps the existing pages.
                if (!shownTabList.equals(adapter.mShownTabList)) {
                    adapter = new InboxPagerAdapter(fragmentManager, shownTabList);
                    mViewPager.setAdapter(adapter);
                }
                // Example: tabs are [0, 1, 3] with the map at index 2, and [0, 3] after the
                // reload, so the map is selected again at index 1. If the due-date tab had been in
                // view, it no longer exists and the first tab is shown.
                if (!shownTabList.contains(previousType)) {
                    mViewPager.setCurrentItem(0);
                } else {
                    mViewPager.setCurrentItem(shownTabList.indexOf(previousType));
                }
            }
        }
    }

    /**
     * Exactly one of the two is visible at a time: the pager with its tabs, or the list container.
     */
    private void setupViewVisibility(boolean onlyList) {
        if (onlyList) {
            mViewPager.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    private void resetViewPager() {
        if (mViewPager.getAdapter() != null) {
            mViewPager.setAdapter(null);
        }
    }

    /**
     * This fragment keeps no reference to the cursor, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected String getTagPreferencesKey() {
        return "selected_tag_inbox";
    }

    /**
     * Pager adapter over a list of tab codes. Each position maps through mShownTabList to a tab
     * type, and the adapter tracks the page in view so the outer fragment can pass on filter and
     * tag changes.
     */
    private class InboxPagerAdapter extends FragmentStatePagerAdapter {

        private TagFragment mPrimaryFragment;
        /**
         * Set in the constructor to the caller's list. onLoadFinished reads it to compare tab sets
         * and to find the tab type in view.
         */
        private List<Integer> mShownTabList = new ArrayList<>();

        private InboxPagerAdapter(FragmentManager fm, List<Integer> shownTabList) {
            super(fm);

            mShownTabList = shownTabList;
        }

        @Override
        public TagFragment getItem(int position) {
            TagFragment fragment = null;
            switch (mShownTabList.get(position)) {
                case TAB_LIST:
                    fragment = InboxListFragment.newInstance(getFilter(), mFilterTags);
                    break;
                case TAB_DUE_DATE:
                    fragment = InboxDueDateListFragment.newInstance(getFilter(), mFilterTags);
                    break;
                case TAB_PRIORITY:
                    fragment = InboxPriorityListFragment.newInstance(getFilter(), mFilterTags);
                    break;
                case TAB_MAP:
                    fragment = InboxMapFragment.newInstance(getFilter(), mFilterTags);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mShownTabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (mShownTabList.get(position)) {
                case TAB_LIST:
                    title = getString(R.string.inbox_tab_list);
                    break;
                case TAB_DUE_DATE:
                    title = getString(R.string.inbox_tab_due_date);
                    break;
                case TAB_PRIORITY:
                    title = getString(R.string.inbox_tab_priority);
                    break;
                case TAB_MAP:
                    title = getString(R.string.inbox_tab_map);
                    break;
            }
            return title;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (mPrimaryFragment != object) {
                if (mPrimaryFragment != null) {
                    mPrimaryFragment.onRemoveFromParent();
                }

                mPrimaryFragment = (TagFragment) object;
            }

            if (mPrimaryFragment != null) {
                mPrimaryFragment.setFilter(getFilter());
                mPrimaryFragment.filterByTags(mFilterTags, true);
            }

            super.setPrimaryItem(container, position, object);
        }

        private TagFragment getPrimaryFragment() {
            return mPrimaryFragment;
        }
    }
}
