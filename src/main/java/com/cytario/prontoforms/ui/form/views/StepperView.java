/*
 * A number question view with a text box between a minus and a plus button, each stepping the
 * value by the configured step size. A tap steps once through onClick. Holding a button posts this
 * view as a Runnable after 500 ms; it then steps every 100 ms, and every 50 ms once more than ten
 * steps are counted. The repeats stop on release or when a step fails to parse. Each step parses
 * the text as decimal, currency or integer according to the question's data type, adds the step
 * and writes the formatted result back. The answer itself is stored only when the text box reports
 * a final value.
 */
package com.cytario.prontoforms.ui.form.views;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.ControlConfiguration;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.TextBoxUtils;
import com.cytario.prontoforms.utils.NumberUtils;

import org.slf4j.event.Level;

public class StepperView extends BaseTextBoxView implements View.OnClickListener, View.OnTouchListener, Runnable, BaseTextBox.OnTextChangedListener {

    /**
     * Handler on the main looper that runs the long-press repeats; this view is the Runnable it
     * posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Button mLeftButton;
    private Button mRightButton;
    /**
     * View id of the button being held, or -1 when none is held.
     */
    private int mButtonPressed = -1;
    /**
     * Signed count of automatic steps in the current press: the left role lowers it and the right
     * role raises it. It stops changing once its size passes 10. A nonzero value also tells
     * onClick that this press has already stepped.
     */
    private int mLongPressIncrement = 0;
    /**
     * Step for the left role, always the negative step size; mRightIncrement is its positive twin.
     */
    private double mLeftIncrement;
    private double mRightIncrement;
    /**
     * When true, the two physical buttons swap roles; see the role getters at the end.
     */
    private boolean isFlipButtons;

    public StepperView(ViewGroup parent) {
        super(parent);
        initializeStepperView();
    }

    private void initializeStepperView() {
        addContentView(R.layout.question_stepper);
        FrameLayout textContainer = findViewById(R.id.text_container);
        BaseTextBox textBox = new BaseTextBox(getContext());
        // Selecting all on focus lets a typed number replace the old one at once.
        textBox.getEditText().setSelectAllOnFocus(true);
        textContainer.addView(textBox);
        setTextBox(textBox);

        mLeftButton = findViewById(R.id.left_button);
        mLeftButton.setOnClickListener(this);
        mLeftButton.setOnTouchListener(this);

        mRightButton = findViewById(R.id.right_button);
        mRightButton.setOnClickListener(this);
        mRightButton.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Releasing a button after automatic steps still produces a click; skipping it here stops
        // one extra step being added.
        if (mLongPressIncrement != 0) {
            return;
        }
        // Ids are compared through the role getters, so when the buttons are flipped a tap on
        // right_button applies mLeftIncrement.
        if (v.getId() == getLeftButtonId()) {
            incrementValue(mLeftIncrement);
        }
        if (v.getId() == getRightButtonId()) {
            incrementValue(mRightIncrement);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                getTextBox().clearKeyboardFocus();
                mButtonPressed = v.getId();
                mLongPressIncrement = 0;
                // The first repeat fires after 500 ms; a release before then removes it, leaving
                // only the click's single step.
                mHandler.postDelayed(this, 500);
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                mButtonPressed = -1;
                mHandler.removeCallbacks(this);
                break;
        }
        // Returning false leaves the event to the button, so its click handling still runs.
        return false;
    }

    @Override
    public void run() {

        // After more than 10 repeats the long press steps faster
        boolean longAutoScroll = Math.abs(mLongPressIncrement) > 10;
        // Trace: the counter grows by one on each of the first eleven repeats, each followed by a
        // 100 ms wait. From the twelfth repeat its size is 11, so the count stops changing and the
        // wait drops to 50 ms.
        int delay = longAutoScroll ? 50 : 100;

        if (mButtonPressed == getLeftButtonId()) {
            if (!longAutoScroll) mLongPressIncrement--;
            // The next repeat is scheduled only if the step succeeded; a parse failure falls
            // through and ends the repeats.
            if (incrementValue(mLeftIncrement)) {
                mHandler.postDelayed(this, delay);
                return;
            }
        } else if (mButtonPressed == getRightButtonId()) {
            if (!longAutoScroll) mLongPressIncrement++;
            if (incrementValue(mRightIncrement)) {
                mHandler.postDelayed(this, delay);
                return;
            }
        }

        // Reached when no tracked button is held or the step failed; nothing is posted again.
        mHandler.removeCallbacks(this);
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {

        super.onQuestionChanged(question);

        // Detached while the box is reconfigured, so changes made during setup do not reach
        // onTextChanged.
        getTextBox().setOnTextChangedListener(null);

        Pair<Integer, InputFilter[]> inputTypeFilters = TextBoxUtils.getInputTypeFilter(question);
        EditText editText = getTextBox().getEditText();
        editText.setInputType(inputTypeFilters.first);
        editText.setFilters(inputTypeFilters.second);
        getTextBox().setEnabled(true);
        getTextBox().getEditText().setOnFocusChangeListener((view, isFocused) -> {
            // Leaving the field runs formatValue on whatever was typed.
            if (!isFocused) {
                formatValue();
            }
        });

        if (pageFragment.getActivity() instanceof ProntoKeyboardHandlerProvider) {
            getTextBox().setProntoKeyboardListener(
                    ((ProntoKeyboardHandlerProvider) pageFragment.getActivity()).getProntoKeyboardListener()
            );
        }

        ControlConfiguration controlConfiguration = question.getControlConfiguration();
        isFlipButtons = controlConfiguration.getFlipButtons();
        // Labels are set through the role getters, so the minus sign lands on whichever physical
        // button steps down.
        getLeftButton().setText("-");
        getRightButton().setText("+");

        // Without a configured step size the step is 1. With a step of 0.5 the increments become
        // -0.5 and +0.5.
        Double incrementBy = controlConfiguration.getStepSize() != null ? controlConfiguration.getStepSize().doubleValue() : 1D;
        mLeftIncrement = -incrementBy;
        mRightIncrement = incrementBy;

        getTextBox().setOnTextChangedListener(this);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        // Detached so that writing the stored answer into the box does not go through
        // onTextChanged.
        getTextBox().setOnTextChangedListener(null);
        getTextBox().setText(question.getAnswer());
        getTextBox().setOnTextChangedListener(this);
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        mLeftButton.setEnabled(!question.isReadonly());
        mRightButton.setEnabled(!question.isReadonly());
        BaseTextBox textBox = getTextBox();
        // Typing is blocked when the question is read-only or the configuration forbids editing
        // the value; the buttons are disabled only when the question is read-only.
        textBox.setReadOnly(question.isReadonly() || !question.getControlConfiguration().getAllowEditValue());
        textBox.setHint(question.isRequired() ? R.string.RequiredFieldText : -1);
    }

    @Override
    protected View getLockView() {
        return getTextBox().getLockIconView();
    }

    @Override
    public boolean isClearVisible() {
        return false;
    }

    @Override
    public void onTextChanged(Editable text) {
        TextBoxUtils.restrictInput(getQuestion(), text);
    }

    @Override
    public void onFinalValue(String text) {
        QuestionWrapper question = getQuestion();
        if (question != null) {
            LogUtils.log(StepperView.class, Level.INFO, "User Action: Setting stepper answer");
            // This is the only place in this view that stores the answer; stepping just changes
            // the text.
            question.setAnswer(text, null);
        }
    }

    private boolean incrementValue(double incrementBy) {
        try {

            String currentText = getTextBox().getEditText().getText().toString();
            double currentValue;

            // Decimal example: text "2.5" with step 1 gives 3.5, formatted with the question's
            // minimum and maximum decimal places.
            if (QuestionDataType.DECIMAL.isType(question)) {
                currentValue = !TextUtils.isEmpty(currentText) ? Double.parseDouble(currentText) : 0D;
                String text = NumberUtils.formatDecimalNumber(currentValue + incrementBy, question.getMinDecimalPlaces(), question.getMaxDecimalPlaces());
                getTextBox().setText(text);
            } else if (QuestionDataType.CURRENCY.isType(question)) {
                currentValue = !TextUtils.isEmpty(currentText) ? Double.parseDouble(currentText) : 0D;
                String text = NumberUtils.formatCurrencyNumber(currentValue + incrementBy);
                getTextBox().setText(text);
            } else {
                // The step is cut to an int here; text "7" with step 2 becomes "9". Empty text
                // counts as 0.
                int currentValueInt = TextUtils.isEmpty(currentText) ? 0 : Integer.parseInt(currentText);
                getTextBox().setText(String.valueOf(currentValueInt + (int) incrementBy));
            }
            return true;

        } catch (Exception ex) {

            // Any failure, such as text "abc" or "1.5" in an integer question, shows a toast and
            // returns false, which also stops a long-press repeat.
            Toast.makeText(getContext(), R.string.StepperParseError, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Rewrites the text with the same parsing and formatting as incrementValue but without a step;
     * empty text becomes 0, and text that cannot be parsed is left as it is.
     */
    private void formatValue() {
        try {

            String currentText = getTextBox().getEditText().getText().toString();
            double currentValue;

            if (QuestionDataType.DECIMAL.isType(question)) {
                currentValue = !TextUtils.isEmpty(currentText) ? Double.parseDouble(currentText) : 0D;
                String text = NumberUtils.formatDecimalNumber(currentValue, question.getMinDecimalPlaces(), question.getMaxDecimalPlaces());
                getTextBox().setText(text);
            } else if (QuestionDataType.CURRENCY.isType(question)) {
                currentValue = !TextUtils.isEmpty(currentText) ? Double.parseDouble(currentText) : 0D;
                String text = NumberUtils.formatCurrencyNumber(currentValue);
                getTextBox().setText(text);
            } else {
                int currentValueInt = TextUtils.isEmpty(currentText) ? 0 : Integer.parseInt(currentText);
                getTextBox().setText(String.valueOf(currentValueInt));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * With isFlipButtons set, the physical right button takes the left (step-down) role and the
     * left button takes the right role.
     */
    private Button getLeftButton() {
        return isFlipButtons ? mRightButton : mLeftButton;
    }

    private Button getRightButton() {
        return isFlipButtons ? mLeftButton : mRightButton;
    }

    private int getLeftButtonId() {
        return isFlipButtons ? R.id.right_button : R.id.left_button;
    }

    private int getRightButtonId() {
        return isFlipButtons ? R.id.left_button : R.id.right_button;
    }

    /**
     * Creates a StepperView for questions of the STEPPER type.
     */
    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.STEPPER);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new StepperView(parent);
        }
    }
}
