/*
 * Binds a checkbox question to a CheckBox: an answer of "1" or "true", in any case, shows it
 * checked, and a user toggle writes "1" or "0" back through setAnswer. Enabling follows the
 * question's read-only flag on question and attribute changes, and isClearVisible always returns
 * false.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public class CheckBoxView extends QuestionView implements CompoundButton.OnCheckedChangeListener{

    public CheckBoxView(ViewGroup parent){
        super(parent);
        initializeCheckBoxView();
    }

    private void initializeCheckBoxView(){
        addContentView(R.layout.question_checkbox);
        checkBox = findViewById(R.id.question_box);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question){
        super.onQuestionChanged(question);
        checkBox.setEnabled(!question.isReadonly());
    }

    @Override
    protected void onAnswerChanged(){
        super.onAnswerChanged();
        // Any other stored answer, null included, shows the box unchecked.
        checkBox.setChecked("1".equalsIgnoreCase(question.getAnswer()) || "true".equalsIgnoreCase(question.getAnswer()));
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        checkBox.setEnabled(!question.isReadonly());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes only when the new state differs from the stored answer, so the setChecked call in
        // onAnswerChanged does not write the answer again; with no question bound, the change is
        // ignored.
        if (question != null) {
            if (isChecked != ("1".equalsIgnoreCase(question.getAnswer()) || "true".equalsIgnoreCase(question.getAnswer()))) {
                LogUtils.log(CheckBoxView.class, Level.INFO, "User Action: Setting checkbox answer");
                // Always stores the canonical "1" or "0", even when the earlier answer was "true".
                String answer = isChecked ? "1" : "0";
                question.setAnswer(answer, null);
            }
        }
    }

    @Override
    public boolean isClearVisible(){
        return false;
    }

    private CheckBox checkBox;

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.CHECKBOX);
        }
        public QuestionView newInstance(ViewGroup root) {
            return new CheckBoxView(root);
        }
    }
}
