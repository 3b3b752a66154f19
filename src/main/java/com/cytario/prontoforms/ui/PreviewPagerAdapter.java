/*
 * Backs a FragmentStatePagerAdapter with its own fragment list that can be replaced as a whole or
 * shrunk by one position. getItemPosition reports each fragment's current index, or POSITION_NONE
 * if it is gone, so the pager redraws after notifyDataSetChanged.
 */
package com.cytario.prontoforms.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a replaceable list of preview fragments.
 */
public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public PreviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The fragments are copied into the adapter's own list, so later changes to the caller's list
     * do not affect the pager.
     */
    public void replaceAll(List<Fragment> fragments) {
        mFragments.clear();
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // List.remove(int) throws for a position outside 0..getCount()-1.
        mFragments.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Without this override the base class reports positions as unchanged and keeps showing
     * fragments that were removed. For example, after removing position 0 the old fragment at 1
     * now reports 0, and the removed one reports POSITION_NONE and is destroyed.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = mFragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
