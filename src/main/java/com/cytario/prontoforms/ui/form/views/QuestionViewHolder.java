/*
 * Wraps one QuestionView in a RecyclerView holder. newInstance builds the view through
 * QuestionViewFactory from a view type that getFactoryIndex produced, and bind plus the update
 * methods forward to that view.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ui.PageFragment;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    public static QuestionViewHolder newInstance(final ViewGroup container, final PageFragment pageFragment, final int viewType) {
        final LinearLayout questionView = QuestionViewFactory.create(container, pageFragment, viewType);
        // Questions fill the list's width, and their height follows their content.
        questionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new QuestionViewHolder(questionView);
    }

    protected QuestionViewHolder(final View itemView) {
        super(itemView);
    }

    /**
     * Goes through setQuestion, so rebinding a question with the same id skips the per-question
     * setup and only refreshes the view.
     */
    public void bind(final QuestionWrapper question) {
        ((QuestionView) itemView).setQuestion(question);
    }

    public void updateAnswer() {
        ((QuestionView) itemView).updateAnswer();
    }

    public void updateErrorMessage() {
        ((QuestionView) itemView).updateErrorMessage();
    }

    public void updateAttributes() {
        ((QuestionView) itemView).updateAttributes();
    }

    public void updateFilter() {
        ((QuestionView) itemView).updateFilter();
    }
}
