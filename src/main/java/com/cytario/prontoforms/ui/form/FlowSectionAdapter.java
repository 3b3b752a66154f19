/*
 * Supplies the content rows of one flow section in a RecyclerView, one row per question that was
 * not hidden when the adapter was built. Each row's view type is the question factory index
 * shifted into a reserved range. This lets hasContentViewType recognise its own types, and
 * onCreateContentViewHolder shifts them back to build the view. Binding links each text box to the
 * next text-based question. A focus listener shared by all text boxes keeps the cursor visible in
 * only one of them at a time. Positions from findItemPosition include the base adapter's content
 * offset.
 */
package com.cytario.prontoforms.ui.form;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.FlowSectionWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ui.PageFragment;
import com.cytario.prontoforms.ui.form.views.BaseTextBoxView;
import com.cytario.prontoforms.ui.form.views.QuestionView;
import com.cytario.prontoforms.ui.form.views.QuestionViewFactory;
import com.cytario.prontoforms.ui.form.views.QuestionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FlowSectionAdapter<SW extends FlowSectionWrapper> extends AbstractSectionAdapter<FlowSectionWrapper> {
    public static final int VIEW_TYPE_QUESTION_MIN_INDEX = 1000001;
    /**
     * The inclusive upper end of the reserved range: with N factory types the range is 1000001 to
     * 1000000+N, so five types give 1000001 to 1000005.
     */
    public static final int VIEW_TYPE_QUESTION_MAX_INDEX = QuestionViewFactory.getFactorySize() + VIEW_TYPE_QUESTION_MIN_INDEX - 1;

    /**
     * Filled only in the constructor, so each question's hidden flag is read once, when the
     * adapter is created.
     */
    final List<QuestionWrapper> mQuestions = new ArrayList<>();

    /**
     * Shared by every text box this adapter creates, so focusing one box can hide the cursor of
     * another.
     */
    private EditText mLastFocusView;

    public FlowSectionAdapter(OnSectionExpandedListener listener, PageFragment pageFragment, FlowSectionWrapper section) {
        super(listener, pageFragment, section);

        for (QuestionWrapper question : section.getQuestions()) {
            if (!question.isHidden()) {
                mQuestions.add(question);
            }
        }
    }

    @Override
    public int getContentItemCount() {
        return mQuestions.size();
    }

    @Override
    public boolean hasContentViewType(int viewType) {
        return viewType >= VIEW_TYPE_QUESTION_MIN_INDEX && viewType <= VIEW_TYPE_QUESTION_MAX_INDEX;
    }

    @Override
    public int getContentItemViewType(int position) {
        // A question whose factory index is 3 gets view type 1000004.
        return QuestionViewFactory.getFactoryIndex(mQuestions.get(position)) + VIEW_TYPE_QUESTION_MIN_INDEX;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Subtracting the offset recovers the factory index, e.g. 1000004 back to 3.
        RecyclerView.ViewHolder holder = QuestionViewHolder.newInstance(parent, getPageFragment(), viewType - VIEW_TYPE_QUESTION_MIN_INDEX);
        QuestionView qv = (QuestionView) holder.itemView;
        // Only the focused text box shows its cursor
        if(qv instanceof BaseTextBoxView) {
            ((BaseTextBoxView)qv).getTextBox().setEditTextOnFocusChangeListener((v, hasFocus) -> {
                // Any focus change first hides the previous box's cursor; a box losing focus
                // leaves no box tracked.
                if(mLastFocusView != null){
                    mLastFocusView.setCursorVisible(false);
                    mLastFocusView = null;
                }
                if(hasFocus) {
                    mLastFocusView = (EditText)v;
                    mLastFocusView.setCursorVisible(true);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof QuestionViewHolder ){
            QuestionViewHolder qvh = (QuestionViewHolder)holder;
            qvh.bind(mQuestions.get(position));
            fixKeyboard(qvh, position); // Link text boxes to the next text based question
        }
    }

    @Override
    public int findItemPosition(FormPath.Entry entry) {
        return findItemPosition(entry.getQuestionId());
    }

    @Override
    public int findItemPosition(String questionId) {
        for(int i = 0; i < mQuestions.size(); i++) {
            // TextUtils.equals treats two nulls as equal and never throws on a null id.
            if(TextUtils.equals(mQuestions.get(i).getId(), questionId)) {
                // The adapter position is the content offset plus the index in the filtered list;
                // a hidden or unknown question falls through to NO_POSITION.
                return getContentOffset() + i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Runs on every bind because holders are recycled, so any earlier link must be overwritten.
     * The next path is set only when the immediately following visible question is text based;
     * otherwise, including for the last question, it is null.
     */
    private void fixKeyboard(QuestionViewHolder qvh, int position) {
        QuestionView qv = (QuestionView)qvh.itemView;
        if(qv instanceof BaseTextBoxView) {
            BaseTextBoxView btbv = (BaseTextBoxView)qv;
            int nextQuestionIndex = position + 1;
            FormPath nextQuestionPath = null;
            if(nextQuestionIndex < mQuestions.size()) {
                QuestionWrapper nextQuestion = mQuestions.get(nextQuestionIndex);
                if(QuestionType.isTextBased(nextQuestion.getType())) {
                    nextQuestionPath = nextQuestion.getPath();
                }
            }
            btbv.setNextTextQuestionPath(nextQuestionPath);
        }
    }

    @Override
    protected List<QuestionWrapper> getVisibleQuestions() {
        // The filtered list used for rows, unlike getQuestions, which returns every question in
        // the section, hidden ones included.
        return mQuestions;
    }

    @Override
    public List<QuestionWrapper> getQuestions() {
        return mSection.getQuestions();
    }
}
