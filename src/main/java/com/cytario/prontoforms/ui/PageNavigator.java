/*
 * Mirrors ViewPager page changes into a PagesContainer and reports each change of page to
 * listeners. The constructor registers the navigator with the pager, setPagesContainer aligns
 * pager and container, and the show and set methods only move the pager. Container updates and
 * notifications therefore all happen in onPageSelected, against the container's visible pages.
 */
package com.cytario.prontoforms.ui;

import androidx.viewpager.widget.ViewPager;

import com.cytario.forms.PageWrapper;
import com.cytario.forms.PagesContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a ViewPager and the current page of a pages container in step and tells listeners which
 * page was left and which was selected.
 */
public class PageNavigator extends ViewPager.SimpleOnPageChangeListener {

    public interface PageNavigatorListener {
        void onPageSelected(PageWrapper page, boolean forward);

        void onPageUnselected(PageWrapper page);
    }

    private final ViewPager mViewPager;
    private final List<PageNavigatorListener> mListeners = new ArrayList<>();
    private PagesContainer mPagesContainer;
    private PageWrapper mCurrentPage;

    public PageNavigator(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
    }

    public void setPagesContainer(PagesContainer pagesContainer) {
        mPagesContainer = pagesContainer;
        // A negative stored index is clamped to the first page.
        int index = Math.max(0, pagesContainer.getCurrentPageIndex());
        // The page shown first counts as viewed, so validation covers it.
        pagesContainer.setCurrentPageIndex(index);
        mCurrentPage = pagesContainer.getCurrentPage();
        // The pager moves only when the index names an existing visible page.
        if (index < getPages().size()) {
            mViewPager.setCurrentItem(index, false);
        }
    }

    public void addPageNavigatorListener(PageNavigatorListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePageNavigatorListener(PageNavigatorListener listener) {
        mListeners.remove(listener);
    }

    public void showPreviousPage() {
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }

    public void showNextPage() {
        // With no pages the bound is -1, so nothing moves, and on the last page the call does
        // nothing either.
        if (mViewPager.getCurrentItem() < getPages().size() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    public void setCurrentPage(PageWrapper page, boolean forward) {
        int index = getPages().indexOf(page);
        if (index >= 0) {
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mPagesContainer == null || position >= getPages().size()) {
            return;
        }
        PageWrapper previous = mCurrentPage;
        int previousIndex = mPagesContainer.getCurrentPageIndex();
        mPagesContainer.setCurrentPageIndex(position);
        mCurrentPage = getPages().get(position);
        // Reselecting the page already recorded updates the index but notifies no one.
        if (previous == mCurrentPage) {
            return;
        }
        // Listeners are iterated over a copy, so one may add or remove listeners during the
        // callback. Forward compares with the container's old index: moving from 2 to 3 is
        // forward, from 3 to 1 is not.
        for (PageNavigatorListener listener : new ArrayList<>(mListeners)) {
            if (previous != null) {
                listener.onPageUnselected(previous);
            }
            listener.onPageSelected(mCurrentPage, position > previousIndex);
        }
    }

    private List<PageWrapper> getPages() {
        // A missing container or page list yields an empty list, so callers can check sizes
        // without null checks.
        List<PageWrapper> pages = mPagesContainer == null ? null : mPagesContainer.getVisiblePages();
        return pages == null ? new ArrayList<>() : pages;
    }
}
