/*
 * Shows an exclusive-choice question as a row of equal-width buttons, one per configured option,
 * with thin separators in the theme's primary colour. When the question changes, a pool of buttons
 * grows or shrinks to the option count, each button is restyled and relabelled, and its id is set
 * to its option index. A tap clears every selection, selects the tapped button and stores its id
 * in the answer provider. onAnswerChanged restores the selection from the provider, and
 * onAttributesChanged enables or disables the buttons from the read-only flag.
 */
package com.cytario.prontoforms.ui.form.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.ButtonGroupOption;
import com.cytario.prontoforms.form.ExclusiveChoiceAnswerProvider;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ButtonGroupView extends QuestionView {

    public ButtonGroupView(ViewGroup parent) {
        super(parent);
        initialize();
    }

    private LinkedList<Button> mButtons;
    private LinearLayout mContainerLayout;

    private void initialize() {
        addContentView(R.layout.question_button_group);
        mContainerLayout = findViewById(R.id.question_button_group);
        mButtons = new LinkedList<>();
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);
        List<ButtonGroupOption> options = question.getControlConfiguration().getOptions();
        // Reuses buttons across questions: with 3 pooled and 5 options, two are inflated; with 5
        // pooled and 2 options, three are dropped from the end.
        while (mButtons.size() != options.size()) {
            if (mButtons.size() > options.size()) {
                mButtons.removeLast();
            } else {
                Button b = (Button) View.inflate(getContext(), R.layout.question_buttongroup_item, null);
                // The id read in this handler is the option index assigned in the loop below.
                b.setOnClickListener(v -> {
                    for (Button other : mButtons) {
                        setButtonSelected(other, false);
                    }
                    boolean selected = !v.isSelected();
                    setButtonSelected((Button) v, selected);
                    if (selected) {
                        getProvider().setSelectedIndex(v.getId());
                    }
                });
                mButtons.addLast(b);
            }
        }

        // Rebuilds the row from scratch, because the pool may have been resized and the separators
        // depend on position.
        mContainerLayout.removeAllViews();
        Iterator<Button> buttonIterator = mButtons.iterator();

        for (int index = 0; index < options.size(); index ++) {
            Button viewToAdd = buttonIterator.next();
            String colour = options.get(index).getColour();
            int buttonColour;
            // A missing colour falls back to grey; otherwise the value is read as hex digits
            // without the leading '#', so "FF0000" parses as "#FF0000".
            if (TextUtils.isEmpty(colour)) {
                buttonColour = ContextCompat.getColor(getContext(), R.color.grey);
            } else {
                buttonColour = Color.parseColor("#" + colour);
            }

            // The selected state must be added first, because a StateListDrawable uses the first
            // matching entry and the empty state matches everything.
            StateListDrawable listDrawable = new StateListDrawable();
            listDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(buttonColour));
            listDrawable.addState(new int[ 0 ], new ColorDrawable(Color.TRANSPARENT));

            viewToAdd.setBackground(listDrawable);

            // Zero width with weight 1 gives each button an equal share of the row.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            mContainerLayout.addView(viewToAdd, layoutParams);

            View separator = new View(getContext());
            separator.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            separator.setBackgroundColor(getThemeColor(getContext(), R.attr.colorPrimary));

            // Separators go only between buttons, so 3 options yield 2 separators.
            if (index != options.size() - 1) {
                mContainerLayout.addView(separator);
            }

            viewToAdd.setText(options.get(index).getDisplay());
            viewToAdd.setId(index);
        }
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        ExclusiveChoiceAnswerProvider answerProvider = getProvider();
        for (Button button : mButtons) {
            if (button != null) {
                setButtonSelected(button, false);
            }
        }
        // The provider's index looks up the button by position, which matches because ids and list
        // order both follow option order.
        if (answerProvider.isSelected()) {
            setButtonSelected(mButtons.get(answerProvider.getSelectedIndex()), true);
        }
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        for (Button button : mButtons) {
            button.setEnabled(!question.isReadonly());
        }
    }

    private void setButtonSelected(Button button, boolean selected) {
        button.setSelected(selected);
        button.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    private ExclusiveChoiceAnswerProvider getProvider() {
        return (ExclusiveChoiceAnswerProvider) getQuestion().getAnswerProvider();
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data, which for a
     * colour attribute is the colour value.
     */
    public static int getThemeColor(Context context, int attributeColor) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attributeColor, value, true);
        return value.data;
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.BUTTONGROUP);
        }
        public QuestionView newInstance(ViewGroup parent) {
            return new ButtonGroupView(parent);
        }
    }
}
