/*
 * Feeds the form navigation drawer list. The list is an optional form-name header plus divider,
 * then the page rows, then an optional divider plus summary row. When only viewed pages are shown,
 * the page rows are the viewed pages up to and including the current one. setCurrentPageId and
 * getPageCount share mCurrentPageIndex, so setViewedPagesOnly and setPages must come before
 * setCurrentPageId. Clicks on page and summary rows go to the OnItemClickListener.
 */
package com.cytario.prontoforms.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.forms.PageWrapper;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionCategory;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.util.List;
import java.util.Objects;

import org.slf4j.event.Level;

public class FormDrawerAdapter extends RecyclerView.Adapter<FormDrawerAdapter.ViewHolder> {

    public static final int VIEW_TYPE_PAGE_ITEM = 0;
    public static final int VIEW_TYPE_DIVIDER = 1;
    public static final int VIEW_TYPE_FORM_NAME_ITEM = 2;
    public static final int VIEW_TYPE_SUMMARY_ITEM = 3;

    private OnItemClickListener mItemClickListener;

    private String mFormName;
    private boolean mViewedPagesOnly;
    private boolean mSummaryEnabled;
    private String mCurrentPageId;
    /**
     * Position of the current page counted among viewed pages only; it is updated only in
     * viewed-only mode.
     */
    private int mCurrentPageIndex;

    private List<PageWrapper> mPages;

    public interface OnItemClickListener {
        void onPageClick(PageWrapper page);
        void onSummaryClick();
    }

    /**
     * A non-null name adds two rows, the header and its divider, ahead of the pages.
     */
    public void setFormName(String formName) {
        mFormName = formName;
        if (formName != null) {
            mFormNameSectionItemsCount = 2;
        }
    }
    /**
     * Stays 0 until a non-null form name is set, and then the pages start at position 0.
     */
    private int mFormNameSectionItemsCount;

    public void setViewedPagesOnly(boolean viewedPagesOnly) {
        mViewedPagesOnly = viewedPagesOnly;
    }

    public void setSummaryEnabled(boolean summaryEnabled) {
        mSummaryEnabled = summaryEnabled;
    }

    public void setPages(List<PageWrapper> pages) {
        mPages = pages;
    }

    public void setCurrentPageId(String pageId) {
        mCurrentPageId = pageId;
        // In viewed-only mode, this counts the viewed pages before the current one. For viewed
        // flags [yes, no, yes, yes] with the fourth page current, the index is 2. If the id is not
        // found, the index ends as the number of viewed pages.
        if (mViewedPagesOnly) {
            mCurrentPageIndex = 0;
            boolean pageFound = false;
            for (PageWrapper page: mPages) {
                if (page.isViewed()) {
                    if (!Objects.equals(page.getId(), mCurrentPageId)) {
                        ++mCurrentPageIndex;
                    } else {
                        pageFound = true;
                        break;
                    }
                }
            }
            if (pageFound) {
                LogUtils.log(FormDrawerAdapter.class, Level.INFO, "ID of current page found. The index of the current page: " + mCurrentPageIndex);
            } else {
                LogUtils.log(FormDrawerAdapter.class, Level.INFO, "ID of current page NOT found. The index of the current page: " + mCurrentPageIndex);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_PAGE_ITEM:
                final PageViewHolder pageViewHolder = PageViewHolder.newInstance(parent);
                pageViewHolder.itemView.setOnClickListener(v -> {
                    // mPage is null until the holder is first bound, so a tap before binding is
                    // ignored.
                    if (mItemClickListener != null && pageViewHolder.mPage != null) {
                        mItemClickListener.onPageClick(pageViewHolder.mPage);
                    }
                });
                return pageViewHolder;
            case VIEW_TYPE_DIVIDER:
                return DividerViewHolder.newInstance(parent);
            case VIEW_TYPE_FORM_NAME_ITEM:
                return FormNameViewHolder.newInstance(parent);
            case VIEW_TYPE_SUMMARY_ITEM:
                final SummaryViewHolder summaryViewHolder = SummaryViewHolder.newInstance(parent);
                summaryViewHolder.itemView.setOnClickListener(v -> mItemClickListener.onSummaryClick());
                return summaryViewHolder;
        }
        // An unknown view type yields no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_PAGE_ITEM:
                // The header rows are subtracted to turn the adapter position into an index among
                // the displayed pages.
                PageWrapper page = getDisplayedPage(position - mFormNameSectionItemsCount);
                boolean isCurrentPage = mCurrentPageId != null && mCurrentPageId.equals(page.getId());
                ((PageViewHolder) holder).bind(page, isCurrentPage);
                break;
            case VIEW_TYPE_FORM_NAME_ITEM:
                ((FormNameViewHolder) holder).bind(mFormName);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int pagesCount = getPageCount();
        if (mFormNameSectionItemsCount <= position
                && position < mFormNameSectionItemsCount + pagesCount) {
            return VIEW_TYPE_PAGE_ITEM;
        }
        //So if we reach this point we have to make sure we either bind
        //the form name header in case of 0 position,
        //or the summary, if summary is enabled and rightly positioned,
        //or the divider as filler view.
        if (position == 0) {
            return VIEW_TYPE_FORM_NAME_ITEM;
        } else if (position == pagesCount + mFormNameSectionItemsCount + 1) {
            return VIEW_TYPE_SUMMARY_ITEM;
        }
        return VIEW_TYPE_DIVIDER;
    }

    @Override
    public int getItemCount() {
        // Until pages are set, the list is empty, even when a form name is present.
        if (mPages == null) {
            return 0;
        }
        // An enabled summary adds two rows: a divider and the summary itself.
        return getPageCount() + mFormNameSectionItemsCount + (mSummaryEnabled ? 2 : 0);
    }

    public PageWrapper getItem(int position) {
        return mPages.get(position);
    }

    private PageWrapper getDisplayedPage(int index) {
        if (!mViewedPagesOnly) {
            return getItem(index);
        }
        for (PageWrapper page: mPages) {
            // The post-decrement counts down only on viewed pages, because && skips unviewed ones.
            // Index 1 over viewed flags [yes, no, yes] returns the third page.
            if (page.isViewed() && index-- == 0) {
                return page;
            }
        }
        return null;
    }

    abstract static class ViewHolder extends RecyclerView.ViewHolder {
        private ViewHolder(View v) {
            super(v);
        }

    }

    private static class PageViewHolder extends ViewHolder {

        private final TextView mMainText;
        private final ImageView mIcon;
        private PageWrapper mPage;

        private static PageViewHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_slideout_index, parent, false);
            return new PageViewHolder(view);
        }

        private PageViewHolder(View itemView) {
            super(itemView);
            mMainText = itemView.findViewById(android.R.id.text1);
            mIcon = itemView.findViewById(R.id.icon);
        }

        private void bind(PageWrapper page, boolean isCurrentPage) {
            mPage = page;

            String title = page.getTitle();
            // Pages that contain a required question get an asterisk after their title.
            if (page.hasRequiredQuestion()) {
                title = title + " " + itemView.getContext().getString(R.string.asterisk);
            }
            mMainText.setText(title);

            //The icon is visible only for pages that have been viewed
            int visibility = View.VISIBLE;
            if (page.isViewed()) {
                // An error on the page or a failed validation shows the block icon. Otherwise a
                // validation exception shows the exception icon tinted with its category's border
                // colour, and a page with neither shows the valid icon.
                boolean invalid = page.hasError() || !page.validate();
                if (invalid) {
                    mIcon.setImageResource(R.drawable.ic_block);
                } else {
                    if (page.getValidationExceptionWrapper() != null) {
                        ValidationExceptionCategory category = page.getDataRecordWrapper().getExceptionCategory(
                                page.getValidationExceptionWrapper().getExceptionCategoryIndex()
                        );
                        Drawable validationIcon = ViewUtils.getTintedDrawable(mIcon.getContext(), R.drawable.ic_exception, category.getBorderColor());
                        mIcon.setImageDrawable(validationIcon);
                    } else {
                        mIcon.setImageResource(R.drawable.ic_valid);
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the titles of viewed and
                // unviewed pages stay aligned.
                visibility = View.INVISIBLE;
            }
            mIcon.setVisibility(visibility);
            itemView.setSelected(isCurrentPage);
        }

    }

    private int getPageCount() {
        if (mViewedPagesOnly) {
            int visitedPagesCount = 0;
            for (PageWrapper page: mPages) {
                if (page.isViewed()) {
                    ++visitedPagesCount;
                }
            }
            // The page rows run to the current page, so the count is index + 1. With 3 viewed
            // pages and index 2, this returns 3. An index that was not found (3 here) exceeds the
            // count: a non-fatal error is logged and reported, and 0 is returned, which leaves no
            // page rows.
            if (mCurrentPageIndex + 1 > visitedPagesCount) {
                String message = "The index of the current page " + mCurrentPageIndex + " is greater than the pages count";
                LogUtils.log(FormDrawerAdapter.class, Level.ERROR, message);
                Crashes.trackError(new NonFatalException(message));
                return 0;
            } else {
                return mCurrentPageIndex + 1;
            }
        } else {
            return mPages.size();
        }
    }

    private static class DividerViewHolder extends ViewHolder {

        private static DividerViewHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_form_navigation_drawer_divider, parent, false);
            return new DividerViewHolder(view);
        }

        private DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class FormNameViewHolder extends ViewHolder {

        private static FormNameViewHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_form_navigation_drawer_form_name, parent, false);
            return new FormNameViewHolder(view);
        }

        private FormNameViewHolder(View itemView) {
            super(itemView);
        }

        private void bind(String title) {
            ((TextView) itemView).setText(title);
        }
    }

    private static class SummaryViewHolder extends ViewHolder {
        private static SummaryViewHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_form_navigation_drawer_summary, parent, false);
            return new SummaryViewHolder(view);
        }

        private SummaryViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
