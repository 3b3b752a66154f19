/*
 * Supplies a view pager with one PageFragment for each PageWrapper in the list given to setPages.
 * Fragments come from PageFragmentFactory; each is bound to its page and position in
 * instantiateItem and unbound in destroyItem. getItemPosition compares a fragment's stored
 * position with its page's current index, so moved or removed pages get fresh fragments after
 * setPages. The adapter also tracks the primary fragment, sets up its toolbar and refreshes its
 * list when the primary page changes.
 */
package com.cytario.prontoforms.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cytario.forms.PageWrapper;

import java.util.List;

/**
 * The adapter used to display a FragmentPager with a list of pages
 */
public class PageFragmentAdapter extends FragmentStatePagerAdapter {

    private PageFragment mCurrentPageFragment;
    private List<PageWrapper> mPages;

    public PageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPages(List<PageWrapper> pages) {
        // notifyDataSetChanged makes the pager query getItemPosition for every existing fragment
        // and rebuild the ones reported as POSITION_NONE.
        mPages = pages;
        notifyDataSetChanged();
    }

    /**
     * Gets a new instance of page fragment
     *
     * @return a new instance of page fragment
     */
    @Override
    public Fragment getItem(int position) {
        return PageFragmentFactory.Companion.getInstance();
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a restored fragment rather than calling getItem, so binding
        // happens here to cover both cases.
        PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
        fragment.bindPage(mPages.get(position), position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((PageFragment) object).bindPage(null, position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        PageFragment fragment = (PageFragment) object;
        if (fragment.getPage() == null || mPages == null) {
            return POSITION_NONE;
        } else {
            // Example: a fragment bound at position 2 whose page is still at index 2 is kept. If
            // setPages moved that page to index 1, or removed it (indexOf gives -1), the fragment
            // is dropped and a new one is bound.
            return mPages.indexOf(fragment.getPage()) == fragment.getPosition()
                    ? POSITION_UNCHANGED
                    : POSITION_NONE;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem repeatedly for the same object. The toolbar is set up on
        // every call, but the list is refreshed only when the primary fragment changes.
        boolean primaryPageChanged = mCurrentPageFragment != object;
        mCurrentPageFragment = (PageFragment) object;
        if (mCurrentPageFragment != null) {
            mCurrentPageFragment.setupToolbar();
        }

        if (primaryPageChanged) {
            notifyCurrentPageDataHasChanged();
        }
    }

    public PageFragment getCurrentPageFragment() {
        return mCurrentPageFragment;
    }

    void notifyCurrentPageDataHasChanged() {
        if(mCurrentPageFragment != null) {
            mCurrentPageFragment.notifyDataSetChanged();
        }
    }
}
