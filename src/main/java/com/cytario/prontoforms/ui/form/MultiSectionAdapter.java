/*
 * Presents one form page as a single RecyclerView list by chaining child adapters: a page title,
 * one adapter per section, then a page footer. setPage builds the full chain in mAdapters and
 * copies into mVisibleAdapters only the adapters whose sections are not ignored. Every flat
 * position is found by summing getItemCount over the visible adapters before it, then handed to
 * the owning adapter as a local offset. In a section adapter, content starts one item past the
 * adapter's start, and an error item, when present, follows the content. Expand, row, error,
 * visibility and move events become fine-grained RecyclerView notifications at the matching flat
 * positions.
 */
package com.cytario.prontoforms.ui.form;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.PageWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.forms.SectionWrapper;
import com.cytario.prontoforms.requests.ActivityRepeatSectionRequest;
import com.cytario.prontoforms.ui.PageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        OnSectionExpandedListener, OnRepeatRowSelectedListener {

    /**
     * onCreateViewHolder gives a view type to the first visible adapter whose hasViewType accepts
     * it, so the types used by different child adapters must not overlap.
     */
    public static final int VIEW_TYPE_PAGE_TITLE = 0;
    public static final int VIEW_TYPE_PAGE_CONTROLS_BASE = 0;
    public static final int VIEW_TYPE_PAGE_FOOTER = 1;
    public static final int VIEW_TYPE_SECTION_BASE = 10;
    public static final int VIEW_TYPE_SECTION_REPEAT_BASE = 10000;
    public static final int VIEW_TYPE_SECTION_FLOW_BASE = 1000000;

    /**
     * Pairs an index into mVisibleAdapters with the flat position of that adapter's first item;
     * mPosition is the adapter's start, not the item asked for, so callers subtract it to get a
     * local position.
     */
    public static class AdapterPosition {

        private int mAdapterIndex;
        private int mPosition;

        private AdapterPosition(int index, int position) {
            mAdapterIndex = index;
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }

    }

    private final PageFragment mPageFragment;
    /**
     * Every adapter of the page in display order, hidden sections included, so a section that
     * stops being ignored can be put back in its original place.
     */
    private final List<ViewHolderAdapter> mAdapters = new ArrayList<>();
    /**
     * The adapters actually shown, always a subsequence of mAdapters in the same order; all
     * position arithmetic runs over this list only.
     */
    private final List<ViewHolderAdapter> mVisibleAdapters = new ArrayList<>();

    public MultiSectionAdapter(PageFragment pageFragment) {
        mPageFragment = pageFragment;
    }

    public ViewHolderAdapter getAdapter(AdapterPosition position) {
        return mVisibleAdapters.get(position.mAdapterIndex);
    }

    /**
     * Rebuilds both lists from scratch and refreshes the whole view; with a null page both lists
     * stay empty and the list shows nothing.
     */
    public void setPage(PageWrapper page, OnChangePageListener onChangePageListener, OnSendClickListener onSendClickListener) {
        mAdapters.clear();
        mVisibleAdapters.clear();

        if (page != null) {
            PageTitleAdapter titleAdapter = new PageTitleAdapter(page, onChangePageListener);
            mAdapters.add(titleAdapter);
            mVisibleAdapters.add(titleAdapter);

            for (SectionWrapper section : page.getSections()) {
                // Ignored sections still get an adapter and a place in mAdapters; only their
                // visibility is withheld.
                AbstractSectionAdapter adapter = AbstractSectionAdapter.create(this, mPageFragment, section);
                if (adapter instanceof RepeatSectionAdapter) {
                    ((RepeatSectionAdapter) adapter).setOnRepeatRowSelectedListener(this);
                }
                mAdapters.add(adapter);
                if (!section.isIgnored()) {
                    mVisibleAdapters.add(adapter);
                }
            }

            PageFooterAdapter footerAdapter = new PageFooterAdapter(page, onSendClickListener);
            mAdapters.add(footerAdapter);
            mVisibleAdapters.add(footerAdapter);
        }

        notifyDataSetChanged();
    }

    /**
     * Translates a child's local position to a flat one by identity lookup; gives -1 when the
     * adapter is not visible. E.g. with counts title 1 and section A 5 before section B, local 2
     * in B gives 1 + 5 + 2 = 8.
     */
    private int findItemPosition(AbstractSectionAdapter adapter, int position) {
        int start = 0;
        for (ViewHolderAdapter listAdapter : mVisibleAdapters) {
            if (adapter == listAdapter) {
                return start + position;
            }
            start += listAdapter.getItemCount();
        }
        return -1;
    }

    /**
     * Only a visible section whose id matches the entry is asked; if it cannot place the entry,
     * the search goes on through later adapters, and -1 means nothing matched.
     */
    public int findItemPosition(FormPath.Entry entry) {
        int start = 0;
        for (int i = 0; i < mVisibleAdapters.size(); i++) {
            ViewHolderAdapter adapter = mVisibleAdapters.get(i);
            if (adapter instanceof AbstractSectionAdapter) {
                AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) adapter;
                if (sectionAdapter.getSection().getSectionId().equals(entry.getSectionId())) {
                    int position = sectionAdapter.findItemPosition(entry);
                    if (position != -1) {
                        return start + position;
                    }
                }
            }
            start += adapter.getItemCount();
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // -1 is RecyclerView.NO_ID, so the items carry no stable ids.
        return -1L;
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (ViewHolderAdapter adapter : mVisibleAdapters) {
            total += adapter.getItemCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: counts [1, 5, 1] and flat position 3 resolve to adapter 1 starting at 1, which
        // is asked for its local item 2.
        AdapterPosition pos = getAdapterPosition(position);
        return getAdapter(pos).getItemViewType(position - pos.mPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only visible adapters are consulted, so a view type belonging only to a hidden section
        // is rejected with the exception below.
        for (ViewHolderAdapter adapter : mVisibleAdapters) {
            if (adapter.hasViewType(viewType)) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
        }

        throw new IllegalArgumentException("Invalid view type: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterPosition pos = getAdapterPosition(position);
        getAdapter(pos).onBindViewHolder(holder, position - pos.mPosition);
    }

    @Override
    public void onSectionExpanded(int position, boolean expanded) {
        // The position must be the section's first item; the content range notified starts one
        // past it.
        AdapterPosition pos = getAdapterPosition(position);

        ViewHolderAdapter adapter = getAdapter(pos);
        if (adapter instanceof AbstractSectionAdapter) {
            AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) adapter;
            // The expanded state is changed before notifying, because RecyclerView expects its
            // data to already reflect an insertion or removal when told about it.
            sectionAdapter.setExpanded(expanded);
            if (expanded) {
                notifyItemRangeInserted(pos.mPosition + 1, sectionAdapter.getContentItemCount());
            } else {
                notifyItemRangeRemoved(pos.mPosition + 1, sectionAdapter.getContentItemCount());
            }
        }
    }

    @Override
    public void onRepeatRowSelected(RepeatSectionWrapper section, String rowId) {
        // Extends the section's path with the chosen row and opens that row in a separate
        // activity; the fragment's activity must be an AbstractFormActivity or the cast fails.
        FormPath path = section.getPath().builder().row(rowId).build();

        AbstractFormActivity activity = (AbstractFormActivity) mPageFragment.getActivity();
        ActivityRepeatSectionRequest.launch(activity, path);
    }

    /**
     * Rebinds the title and the footer at their flat positions, summing the item counts of the
     * visible adapters before each.
     */
    public void notifyPagesChanged() {
        int position = 0;
        for (ViewHolderAdapter adapter : mVisibleAdapters) {
            if (adapter instanceof PageTitleAdapter || adapter instanceof PageFooterAdapter) {
                notifyItemChanged(position);
            }
            position += adapter.getItemCount();
        }
    }

    /**
     * A new row is reported only when the section is visible and expanded, since a collapsed
     * section shows no content. Example: section start 4, content offset 2, rowIndex 1 inserts at
     * 4 + 1 + 2 + 1 = 8.
     */
    public void notifySectionRowAdded(String id, int rowIndex) {
        AdapterPosition sectionPosition = getSectionAdapterPosition(id);
        if (sectionPosition != null) {
            ViewHolderAdapter adapter = getAdapter(sectionPosition);
            if (adapter instanceof AbstractSectionAdapter) {
                AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) adapter;

                if (!sectionAdapter.isExpanded()) {
                    return;
                }

                int position = sectionPosition.mPosition + 1;
                notifyItemInserted(position + sectionAdapter.getContentOffset() + rowIndex);
                // The content count used here already includes the new row, so this is the slot
                // right after the content, where the error item sits.
                notifyErrorChanged(sectionAdapter, position + sectionAdapter.getContentItemCount());
            }
        }
    }

    /**
     * Same layout as for an added row: rows begin at start + 1 + content offset, and the error
     * slot is re-checked after the content shrinks.
     */
    public void notifySectionRowsRemoved(String sectionId, int firstRow, int rowCount) {
        AdapterPosition sectionPosition = getSectionAdapterPosition(sectionId);
        if (sectionPosition != null) {
            ViewHolderAdapter adapter = getAdapter(sectionPosition);
            if (adapter instanceof AbstractSectionAdapter) {
                AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) adapter;

                if (!sectionAdapter.isExpanded()) {
                    return;
                }

                int position = sectionPosition.mPosition + 1;
                notifyItemRangeRemoved(position + sectionAdapter.getContentOffset() + firstRow, rowCount);
                notifyErrorChanged(sectionAdapter, position + sectionAdapter.getContentItemCount());
            }
        }
    }

    /**
     * Reconciles the section's shown error item with its current error: still present redraws it,
     * gone removes it, new inserts it, and none before or after does nothing. The flag is updated
     * before each insert or remove so the adapter's item count already matches what is reported.
     */
    private void notifyErrorChanged(AbstractSectionAdapter adapter, int position) {
        if (adapter.hasError()) {
            if (adapter.getSection().getError() != null) {
                notifyItemChanged(position);
            } else {
                adapter.setError(false);
                notifyItemRemoved(position);
            }
        } else {
            if (adapter.getSection().getError() != null) {
                adapter.setError(true);
                notifyItemInserted(position);
            }
        }
    }

    /**
     * The lookup guards against adding a section twice when it is already visible.
     */
    public void notifySectionIgnoredChanged(SectionWrapper section) {
        if (section.isIgnored()) {
            removeSection(section);
        } else {
            if (getSectionAdapterPosition(section.getSectionId()) == null) {
                insertSection(section);
            }
        }
    }

    private void insertSection(SectionWrapper section) {
        // Walk all adapters in order, tracking where the hidden section belongs among the visible ones.
        int visibleIndex = 0;
        // Because mVisibleAdapters keeps mAdapters' order, visibleIndex counts the visible
        // adapters preceding the current one. Example: all [T, A, B, C, F], visible [T, A, C, F];
        // restoring B passes T and A (index 2), then B differs from C and is inserted at 2.
        for (ViewHolderAdapter adapter : mAdapters) {
            ViewHolderAdapter visibleAdapter = visibleIndex < mVisibleAdapters.size() ? mVisibleAdapters.get(visibleIndex) : null;
            if (adapter == visibleAdapter) {
                visibleIndex++;
                continue;
            }

            if (adapter instanceof AbstractSectionAdapter) {
                AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) adapter;
                if (TextUtils.equals(sectionAdapter.getSection().getSectionId(), section.getSectionId())) {
                    mVisibleAdapters.add(visibleIndex, adapter);
                    int sectionAdapterItemCount = sectionAdapter.getItemCount();
                    // The flat start is found after the insertion, so it is B's new place, and
                    // every item of the section is reported as inserted; an unknown id inserts
                    // nothing.
                    notifyItemRangeInserted(getSectionAdapterPosition(section.getSectionId()).getPosition(), sectionAdapterItemCount);
                    break;
                }
            }
        }
    }

    private void removeSection(SectionWrapper section) {
        // Position and item count are read before removal, because once the adapter leaves
        // mVisibleAdapters the lookup can no longer find it.
        AdapterPosition sectionPosition = getSectionAdapterPosition(section.getSectionId());
        if (sectionPosition != null) {
            int position = sectionPosition.getPosition();

            AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) getAdapter(sectionPosition);
            int sectionAdapterItemCount = sectionAdapter.getItemCount();
            mVisibleAdapters.remove(sectionAdapter);
            notifyItemRangeRemoved(position, sectionAdapterItemCount);
        }
    }

    /**
     * Only visible section adapters are matched, so a hidden or unknown section gives null; this
     * is also why callers may cast the result's adapter to AbstractSectionAdapter.
     */
    public AdapterPosition getSectionAdapterPosition(String sectionId) {
        int position = 0;
        for (int index = 0; index < mVisibleAdapters.size(); index++) {
            ViewHolderAdapter adapter = mVisibleAdapters.get(index);
            if (isSectionAdapter(adapter, sectionId)) {
                return new AdapterPosition(index, position);
            }
            position += adapter.getItemCount();
        }
        return null;
    }

    /**
     * Picks the adapter whose range [start, start + count) holds the position, so adapters with no
     * items are passed over; a position at or past the total throws.
     */
    private AdapterPosition getAdapterPosition(int position) {
        int start = 0;
        for (int index = 0; index < mVisibleAdapters.size(); index++) {
            if (position < start + mVisibleAdapters.get(index).getItemCount()) {
                return new AdapterPosition(index, start);
            }
            start += mVisibleAdapters.get(index).getItemCount();
        }
        throw new IllegalArgumentException("Invalid position.");
    }

    private boolean isSectionAdapter(ViewHolderAdapter adapter, String id) {
        if (adapter instanceof AbstractSectionAdapter) {
            return TextUtils.equals(id, ((AbstractSectionAdapter) adapter).getSection().getSectionId());
        }
        return false;
    }

    public boolean isRepeatRow(int position) {
        AdapterPosition adapterPosition = getAdapterPosition(position);
        ViewHolderAdapter adapter = getAdapter(adapterPosition);
        if (adapter instanceof AbstractSectionAdapter) {
            AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) adapter;
            // Rows follow the section's first item and its content offset; a non-repeat section
            // compares against an empty list, so it never has repeat rows.
            int index = position - adapterPosition.getPosition() - 1 - sectionAdapter.getContentOffset();

            List<RowWrapper> rows;
            if (sectionAdapter instanceof RepeatSectionAdapter) {
                rows = ((RepeatSectionAdapter) sectionAdapter).getSection().getRows();
            } else {
                rows = Collections.emptyList();
            }

            return index >= 0 && index < rows.size();
        }
        return false;
    }

    /**
     * Moves happen only within a single repeat section's rows. Both indexes are measured against
     * the adapter that contains fromPosition, so a target in another adapter gives an out-of-range
     * index and is rejected. The row is moved in place in the underlying list, as the view shows
     * it, before the view is told about the move.
     */
    public boolean onItemMoved(int fromPosition, int toPosition) {
        AdapterPosition adapterPosition = getAdapterPosition(fromPosition);
        ViewHolderAdapter adapter = getAdapter(adapterPosition);
        if (adapter instanceof AbstractSectionAdapter) {
            AbstractSectionAdapter sectionAdapter = (AbstractSectionAdapter) adapter;

            // Example: section start 4, content offset 1, fromPosition 7 gives fromIndex 7 - 4 - 1
            // - 1 = 1.
            int fromIndex = fromPosition - adapterPosition.getPosition() - 1 - sectionAdapter.getContentOffset();
            int toIndex = toPosition - adapterPosition.getPosition() - 1 - sectionAdapter.getContentOffset();

            List<RowWrapper> rows;
            if (sectionAdapter instanceof RepeatSectionAdapter) {
                rows = ((RepeatSectionAdapter) sectionAdapter).getSection().getRows();
            } else {
                rows = Collections.emptyList();
            }

            if (fromIndex < 0 || fromIndex >= rows.size() || toIndex < 0 || toIndex >= rows.size()) {
                return false;
            }

            ((RepeatSectionWrapper) sectionAdapter.getSection()).swap(fromIndex, toIndex);
            notifyItemMoved(fromPosition, toPosition);

            return true;
        }
        return false;
    }

    public void notifyQuestionVisibilityChanged(QuestionWrapper question) {
        // The question's section is taken from the last entry of its path; a question in a hidden
        // section produces no update.
        String sectionId = question.getPath().getLastEntry().getSectionId();

        AdapterPosition sectionPosition = getSectionAdapterPosition(sectionId);
        if (sectionPosition == null) {
            return;
        }

        ViewHolderAdapter adapter = getAdapter(sectionPosition);
        ((AbstractSectionAdapter) adapter).updateQuestions(this, question);
    }

    /**
     * Lets a section adapter report a removal by its local position; nothing is reported while
     * that adapter is hidden, since findItemPosition then gives -1.
     */
    protected void notifyItemRemoved(AbstractSectionAdapter adapter, int position) {
        int adapterPosition = findItemPosition(adapter, position);
        if (adapterPosition >= 0) {
            notifyItemRemoved(adapterPosition);
        }
    }

    /**
     * Counterpart for insertions, translated to a flat position the same way and likewise skipped
     * for a hidden adapter.
     */
    protected void notifyItemAdded(AbstractSectionAdapter adapter, int position) {
        int adapterPosition = findItemPosition(adapter, position);
        if (adapterPosition >= 0) {
            notifyItemInserted(adapterPosition);
        }
    }

}
