/*
 * Shows the visible pages of one repeat-section row in a ViewPager and saves the form each time a
 * page is selected. onCreateView creates the adapter and the navigator, so onRowLoaded and the
 * navigation methods work only after the view exists. The fragment listens to the navigator only
 * between onResume and onPause, so page selections while it is paused trigger no save. The host
 * activity must be a RepeatSectionActivity, because saving goes through a cast to that type.
 */
package com.cytario.prontoforms.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cytario.forms.PageWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.form.RepeatSectionActivity;

public class RowFragment extends Fragment implements PageNavigator.PageNavigatorListener {

    private PageFragmentAdapter mPageAdapter;
    private PageNavigator mPageNavigator;

    /**
     * The arguments bundle is empty; the row is supplied later through onRowLoaded rather than
     * through arguments.
     */
    public static RowFragment newInstance() {
        RowFragment fragment = new RowFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_repeat_row, container, false);
        // The child fragment manager is used because the page fragments live inside this fragment,
        // not in the activity.
        mPageAdapter = new PageFragmentAdapter(getChildFragmentManager());
        ViewPager pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(mPageAdapter);
        mPageNavigator = new PageNavigator(pager);

        return rootView;
    }

    public void onRowLoaded(RowWrapper row) {
        // The adapter gets only the pages that are visible now, and the navigator gets the whole
        // row as its page container.
        mPageAdapter.setPages(row.getVisiblePages());
        mPageNavigator.setPagesContainer(row);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPageNavigator.addPageNavigatorListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPageNavigator.removePageNavigatorListener(this);
    }

    @Override
    public void onPageSelected(PageWrapper page, boolean forward) {
        //noinspection ConstantConditions
        getParentActivity().saveForm(page);
    }

    /**
     * Makes the pager redraw from the adapter's current page list; it does not fetch pages from
     * the row again.
     */
    public void onPageListChanged() {
        mPageAdapter.notifyDataSetChanged();
    }

    public void onPreviousPage() {
        mPageNavigator.showPreviousPage();
    }

    public void onNextPage() {
        mPageNavigator.showNextPage();
    }

    /**
     * The forward flag is passed through to the navigator unchanged.
     */
    public void setCurrentPage(PageWrapper page, boolean forward) {
        mPageNavigator.setCurrentPage(page, forward);
    }

    @Override
    public void onPageUnselected(PageWrapper page) {

    }

    private RepeatSectionActivity getParentActivity() {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        return (RepeatSectionActivity) getActivity();
    }
}
