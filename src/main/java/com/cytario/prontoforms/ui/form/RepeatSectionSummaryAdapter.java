/*
 * Supplies the repeat summary list. Each row comes first, then one add item, then the visible
 * footer questions, and finally an error item when the section reports one. The adapter holds the
 * selected row ids and a selection-mode flag. A row tap toggles selection and notifies the
 * listener, or outside selection mode opens that row through a repeat section request. The list
 * stays empty until updateSection is called, and the row notify methods also rebind the footer and
 * error items whose positions shift.
 */
package com.cytario.prontoforms.ui.form;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.requests.ActivityRepeatSectionRequest;
import com.cytario.prontoforms.ui.form.views.RepeatAddItemViewHolder;
import com.cytario.prontoforms.ui.form.views.RepeatFooterQuestionViewHolder;
import com.cytario.prontoforms.ui.form.views.RepeatRowViewHolder;
import com.cytario.prontoforms.ui.form.views.SectionErrorViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RepeatSectionSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnRepeatRowSelectedListener {

    /**
     * Told after every selection toggle so the owner can refresh its action mode.
     */
    interface OnItemClickListener {
        void onItemClicked();
    }

    private static final int VIEW_TYPE_REPEAT_ROW = 0;
    private static final int VIEW_TYPE_REPEAT_ADD_NEW = VIEW_TYPE_REPEAT_ROW + 1;
    private static final int VIEW_TYPE_REPEAT_FOOTER_QUESTION = VIEW_TYPE_REPEAT_ADD_NEW + 1;
    private static final int VIEW_TYPE_REPEAT_ERROR = VIEW_TYPE_REPEAT_FOOTER_QUESTION + 1;

    private AbstractFormActivity mActivity;
    private OnItemClickListener mClickListener;
    private RepeatSectionWrapper mSection;
    private List<QuestionWrapper> mFooterQuestions;
    /**
     * Selected row ids; being a set, adding an id twice keeps one entry.
     */
    private Set<String> mSelectedItems;
    private boolean mInSelectionMode;
    /**
     * Minimum item width, derived in updateSection; it is 0 while no section is set.
     */
    private int mAvailableWidth;

    public RepeatSectionSummaryAdapter(AbstractFormActivity activity, OnItemClickListener clickListener) {
        mActivity = activity;
        mClickListener = clickListener;
        mSelectedItems = new HashSet<>();
        mFooterQuestions = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions are laid out as rows, add item, footers, then error. For example, with 3 rows,
        // 2 footers and an error, the count is 7: 0 to 2 are rows, 3 is add, 4 and 5 are footers,
        // and 6 is the error.
        if (position < mSection.getRows().size()) {
            return VIEW_TYPE_REPEAT_ROW;
        } else if (position == mSection.getRows().size()) {
            return VIEW_TYPE_REPEAT_ADD_NEW;
        } else if (position == getItemCount() - 1 && mSection.hasError()) {
            return VIEW_TYPE_REPEAT_ERROR;
        } else {
            return VIEW_TYPE_REPEAT_FOOTER_QUESTION;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item spans the wider of the section width and the parent width, so all items line
        // up for horizontal scrolling.
        int viewWidth = Math.max(mAvailableWidth, parent.getWidth());
        switch (viewType) {
            case VIEW_TYPE_REPEAT_ROW:
                return RepeatRowViewHolder.newInstance(parent, mSection, viewWidth, this);

            case VIEW_TYPE_REPEAT_ADD_NEW:
                return RepeatAddItemViewHolder.newInstance(mActivity, parent, viewWidth, false);

            case VIEW_TYPE_REPEAT_FOOTER_QUESTION:
                return RepeatFooterQuestionViewHolder.newInstance(mActivity, parent, viewWidth);

            case VIEW_TYPE_REPEAT_ERROR:
                return SectionErrorViewHolder.newInstance(parent, viewWidth);

            default:
                throw new IllegalArgumentException("Invalid view type.");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RepeatRowViewHolder) {
            RepeatRowViewHolder rowViewHolder = (RepeatRowViewHolder) holder;
            // The position is the row index; the checked state comes from the set by row id.
            rowViewHolder.bind(mSection.getRow(position), mSelectedItems.contains(rowViewHolder.getRowId()));
        } else if (holder instanceof RepeatAddItemViewHolder) {
            ((RepeatAddItemViewHolder) holder).bind(mSection);
        } else if (holder instanceof RepeatFooterQuestionViewHolder) {
            // With 3 rows, position 4 gives footer index 0; the first footer is flagged true.
            int footerQuestionPosition = position - mSection.getRows().size() - 1;
            ((RepeatFooterQuestionViewHolder) holder).bind(mFooterQuestions.get(footerQuestionPosition), footerQuestionPosition == 0);
        } else if (holder instanceof SectionErrorViewHolder) {
            ((SectionErrorViewHolder) holder).bind(mSection.getError());
        }
    }

    @Override
    public int getItemCount() {
        if (mSection == null) {
            return 0;
        }
        int errorCount = mSection.hasError() ? 1 : 0;
        // The 1 accounts for the add item, which is always present once a section is set.
        return mSection.getRows().size() + getFooterQuestionCount() + 1 + errorCount;
    }

    private int getFooterQuestionCount() {
        return mFooterQuestions.size();
    }

    @Override
    public void onRepeatRowSelected(RepeatSectionWrapper repeatSectionWrapper, String rowId) {
        if (mInSelectionMode) {
            toggleSelection(rowId);
            mClickListener.onItemClicked();
        } else {
            FormPath rowPath = repeatSectionWrapper.getPath().builder()
                    .row(rowId)
                    .build();
            ActivityRepeatSectionRequest.launch(mActivity, rowPath);
        }
    }

    private void toggleSelection(String rowId) {
        // remove returns false when the id was absent, in which case it is added, so each call
        // flips the state; then only that row is redrawn.
        if (!mSelectedItems.remove(rowId)) {
            mSelectedItems.add(rowId);
        }

        notifyItemChanged(mSection.indexOf(rowId));
    }

    /**
     * No redraw here; this is used while restoring, before any section is bound.
     */
    public void addSelectedItem(String rowId) {
        mSelectedItems.add(rowId);
    }

    /**
     * Does not notify; the activity refreshes the list itself after calling this.
     */
    public void clearSelections() {
        mSelectedItems.clear();
        mInSelectionMode = false;
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    public ArrayList<String> getSelectedItems() {
        // A copy, so callers can iterate while the set changes; the order follows the HashSet.
        return new ArrayList<>(mSelectedItems);
    }

    public boolean isInSelectionMode() {
        return mInSelectionMode;
    }

    public void setInSelectionMode(boolean mode) {
        mInSelectionMode = mode;
    }

    public void updateSection(RepeatSectionWrapper section) {
        mSection = section;
        // Footers and width are rebuilt from scratch on every call. Hidden footer questions are
        // dropped here, so visibility is sampled only when this runs.
        mFooterQuestions.clear();
        mAvailableWidth = 0;

        if (mSection != null) {
            int rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.question_separator_margin);
            mAvailableWidth = mSection.getFullWidth() + rightMargin * 2;

            if (mSection.getFooter() != null) {
                for (QuestionWrapper questionWrapper : mSection.getFooter().getQuestions()) {
                    if (!questionWrapper.isHidden()) {
                        mFooterQuestions.add(questionWrapper);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public boolean onItemMoved(int fromPosition, int toPosition) {
        // Positions are used directly as row indexes, which holds because dragging is limited to
        // row items.
        if (mSection.swap(fromPosition, toPosition)) {
            notifyItemMoved(fromPosition, toPosition);
            return true;
        } else {
            return false;
        }
    }

    public void notifyRowAdded(int index) {
        // After a row insert, the footer and error items shift position, so they are rebound too.
        notifyItemInserted(index);
        notifyFooterChanged();
        notifyErrorChanged();
    }

    public void notifyRowRemoved(int index) {
        notifyItemRemoved(index);
        notifyFooterChanged();
        notifyErrorChanged();
    }

    public void notifyRowsRemoved(int index, int itemCount) {
        notifyItemRangeRemoved(index, itemCount);
        notifyFooterChanged();
        notifyErrorChanged();
    }

    private void notifyFooterChanged() {
        if (mSection != null) {
            // Footers start right after the add item, at the current row count plus 1.
            notifyItemRangeChanged(mSection.getRows().size() + 1, getFooterQuestionCount());
        }
    }

    private void notifyErrorChanged() {
        if (mSection != null && mSection.hasError()) {
            // The error item is always the last position.
            notifyItemChanged(getItemCount() - 1);
        }
    }
}
