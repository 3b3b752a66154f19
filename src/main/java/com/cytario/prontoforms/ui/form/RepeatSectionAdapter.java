/*
 * Lays out one repeat section as a flat list of content items: a header at position 0, one item
 * per row, an add-new item, then the section's non-hidden footer questions.
 * getContentItemViewType, onCreateContentViewHolder and onBindContentViewHolder all rely on this
 * same ordering. findItemPosition maps row ids and footer question ids back into it, adding
 * getContentOffset() from the base adapter. Header and row view types are shifted by a per-section
 * number, so each repeat section gets its own header and row types.
 */
package com.cytario.prontoforms.ui.form;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.ui.PageFragment;
import com.cytario.prontoforms.ui.custom.Resizable;
import com.cytario.prontoforms.ui.form.views.RepeatAddItemViewHolder;
import com.cytario.prontoforms.ui.form.views.RepeatFooterQuestionViewHolder;
import com.cytario.prontoforms.ui.form.views.RepeatHeaderViewHolder;
import com.cytario.prontoforms.ui.form.views.RepeatRowViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepeatSectionAdapter extends AbstractSectionAdapter<RepeatSectionWrapper> {

    private final static int VIEW_TYPE_REPEAT_ADD_NEW = 10000;
    private final static int VIEW_TYPE_REPEAT_FOOTER_QUESTION = 10001;
    private final static int VIEW_TYPE_REPEAT_HEADER = 11000;
    private final static int VIEW_TYPE_REPEAT_ROW = 20000;
    /**
     * Shared by every instance: maps a section id to the number of ids registered before it, so
     * the first section seen gets 0 and the next gets 1. A section id seen again keeps its earlier
     * number.
     */
    private final static Map<String, Integer> REPEAT_IDENTIFIER = new HashMap<>();
    private final List<QuestionWrapper> mFooterQuestions;
    private final List<RowWrapper> mRows;

    /**
     * Added to the header and row view types; for example, section number 2 uses 11002 for its
     * header and 20002 for its rows, so holders built for one section's layout are kept apart from
     * another section's.
     */
    private final int mUniqueRepeatId;

    private OnRepeatRowSelectedListener mListener;

    /**
     * Assigns numbers in first-seen order by using the map's current size as the next value.
     */
    private static int getUniqueIdentifier(final String key) {
        if (!REPEAT_IDENTIFIER.containsKey(key)) {
            REPEAT_IDENTIFIER.put(key, REPEAT_IDENTIFIER.size());
        }

        return REPEAT_IDENTIFIER.get(key);
    }

    public RepeatSectionAdapter(@NonNull OnSectionExpandedListener onSectionExpandedListener,
                                @NonNull PageFragment pageFragment,
                                @NonNull RepeatSectionWrapper section) {

        super(onSectionExpandedListener, pageFragment, section);
        mRows = section.getRows();
        mFooterQuestions = new ArrayList<>();

        // Only footer questions visible at construction are kept, and this filter is not rerun
        // later.
        if (section.getFooter() != null) {
            for (QuestionWrapper question : section.getFooter().getQuestions()) {
                if (!question.isHidden()) {
                    mFooterQuestions.add(question);
                }
            }
        }

        mUniqueRepeatId = getUniqueIdentifier(section.getSectionId());
    }

    @Override
    public int getContentItemCount() {
        // Counts the header, rows, add-new item and visible footer questions; 3 rows and 2 footer
        // questions give 1 + 3 + 1 + 2 = 7, and an empty section still gives 2.
        return 1 + getRowCount() + 1 + getFooterQuestionCount();
    }

    private int getRowCount() {
        return mRows.size();
    }

    private int getFooterQuestionCount() {
        return mFooterQuestions.size();
    }

    @Override
    protected boolean hasContentViewType(int viewType) {
        return viewType == VIEW_TYPE_REPEAT_ADD_NEW ||
                viewType == VIEW_TYPE_REPEAT_FOOTER_QUESTION ||
                viewType == VIEW_TYPE_REPEAT_HEADER + mUniqueRepeatId ||
                viewType == VIEW_TYPE_REPEAT_ROW + mUniqueRepeatId;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // With 3 rows, position 0 is the header, 1 to 3 are rows, 4 is the add-new item and 5
        // onward are footer questions.
        if (position == 0) {
            return VIEW_TYPE_REPEAT_HEADER + mUniqueRepeatId;
        } else if (position < getRowCount() + 1) {
            return VIEW_TYPE_REPEAT_ROW + mUniqueRepeatId;
        } else if (position < getRowCount() + 1 + 1) {
            return VIEW_TYPE_REPEAT_ADD_NEW;
        } else if (position < getRowCount() + 1 + 1 + getFooterQuestionCount()) {
            return VIEW_TYPE_REPEAT_FOOTER_QUESTION;
        } else {
            // Positions past the last footer question lie outside getContentItemCount and are
            // rejected.
            throw new IllegalArgumentException(
                    "Invalid view type for position " + position);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Usable width inside the parent's horizontal padding, handed to each holder when it is
        // created.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();

        if (viewType == VIEW_TYPE_REPEAT_ADD_NEW) {
            return RepeatAddItemViewHolder.newInstance(
                    (AbstractFormActivity) getPageFragment().getActivity(), parent, width, true);
        } else if (viewType == VIEW_TYPE_REPEAT_FOOTER_QUESTION) {
            return RepeatFooterQuestionViewHolder.newInstance(
                    (AbstractFormActivity) getPageFragment().getActivity(), parent, width);
        } else if (viewType == VIEW_TYPE_REPEAT_HEADER + mUniqueRepeatId) {
            return RepeatHeaderViewHolder.newInstance(parent, getSection(), width);
        } else if (viewType == VIEW_TYPE_REPEAT_ROW + mUniqueRepeatId) {
            // The listener is captured at creation, so setOnRepeatRowSelectedListener must be
            // called before row holders are built for it to reach them.
            return RepeatRowViewHolder.newInstance(parent, getSection(), width, mListener);
        }

        throw new IllegalArgumentException("Invalid view type.");
    }

    @Override
    protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = getPageFragment().getView();

        // On landscape tablets every bind resizes the holder to the fragment view's inner width;
        // the cast means each content holder type must implement Resizable.
        if (Constants.isLandscapeTablet() && view != null) {

            int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

            ((Resizable) holder).resize(width);
        }

        // Row holders take the row at position - 1, because the header occupies position 0.
        if (holder instanceof RepeatHeaderViewHolder) {
            ((RepeatHeaderViewHolder) holder).bind(getSection().getSection().getLayout());
        } else if (holder instanceof RepeatRowViewHolder) {
            ((RepeatRowViewHolder) holder).bind(getSection().getRows().get(position - 1), false);
        } else if (holder instanceof RepeatAddItemViewHolder) {
            ((RepeatAddItemViewHolder) holder).bind(getSection());
        } else if (holder instanceof RepeatFooterQuestionViewHolder) {
            // Skips the header, the rows and the add-new item; with 3 rows, position 5 gives index
            // 0, and only that first footer question gets true as its second bind argument.
            int index = position - 1 - getRowCount() - 1;
            ((RepeatFooterQuestionViewHolder) holder).bind(mFooterQuestions.get(index), index == 0);
        }
    }

    @Override
    public int findItemPosition(FormPath.Entry entry) {
        // A row id that matches a row maps to the position after the header; a content offset of 2
        // and row index 1 give 4. A missing or unknown row id falls through to a search among
        // footer questions.
        if (entry.getRowId() != null) {
            int index = indexOf(entry.getRowId());

            if (index >= 0) {
                return getContentOffset() + 1/*header*/ + index;
            }
        }

        return findItemPosition(entry.getQuestionId());
    }

    /**
     * Finds the position of the footer question with the given id.
     */
    @Override
    public int findItemPosition(String questionId) {
        for (int i = 0; i < mFooterQuestions.size(); i++) {
            if (TextUtils.equals(mFooterQuestions.get(i).getId(), questionId)) {
                // Footer questions start after the header, every row and the add-new item; offset
                // 2, 3 rows and i = 0 give 7. Hidden footer questions are never found and yield
                // -1.
                return getContentOffset() + getRowCount() + 1/*header*/ + 1/*add button*/ + i;
            }
        }

        return -1;
    }

    /**
     * Finds the array index for the given rowId.
     *
     * @return The array index or -1 if not found.
     */
    private int indexOf(String rowId) {
        for (int i = 0; i < mRows.size(); i++) {
            // If row ids repeat, the first match wins.
            if (mRows.get(i).getRowId().equals(rowId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected List<QuestionWrapper> getVisibleQuestions() {
        // Same filtered list that backs the footer items, so callers see only the questions
        // visible at construction.
        return mFooterQuestions;
    }

    @Override
    protected List<QuestionWrapper> getQuestions() {
        // Unlike getVisibleQuestions, this includes hidden footer questions; a section with no
        // footer yields an empty list.
        if (mSection.getFooter() != null) {
            return mSection.getFooter().getQuestions();
        } else {
            return Collections.emptyList();
        }
    }

    public void setOnRepeatRowSelectedListener(OnRepeatRowSelectedListener listener) {
        this.mListener = listener;
    }

}
