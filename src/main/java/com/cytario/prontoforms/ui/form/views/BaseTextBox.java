/*
 * A compound text input that inflates a layout holding a currency label, the value EditText, a
 * lock icon, a contacts button and a keyboard-switch button, then wires their listeners. Every
 * constructor calls initializeTextBoxView, so the child views exist before any setter runs, and
 * the XML constructors read the inline-clear flag first. Typed text goes through a private watcher
 * that reports each change at once and reports a final value after typing has paused for 300 ms.
 * Touch, focus and switch-button events go to an optional ProntoKeyboardListener, which also
 * decides whether the switch button shows and which icon it carries.
 */
package com.cytario.prontoforms.ui.form.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.TextWatcherAdapter;
import com.cytario.prontoforms.ui.ViewUtils;

@SuppressWarnings({"WeakerAccess"})
public class BaseTextBox extends LinearLayout {

    // Milliseconds used in two places: the quiet period before a final value is reported, and the
    // lockout after a keyboard-switch click.
    private static final int TEXT_BOX_CHANGE_DELAY = 300;
    // Index of the right-hand drawable in the array from getCompoundDrawables, which is ordered
    // left, top, right, bottom.
    private static final int DRAWABLE_RIGHT = 2;

    // Must run after the layout is inflated, because it looks up the contacts button there; clicks
    // are dropped while no listener is set.
    private void initializeContactsView() {
        contactsButton  = findViewById(R.id.question_contacts);

        contactsButton.setOnClickListener( v-> {

            if (contactsListener != null) {
                contactsListener.onContactPickerClicked();
            }

        });
    }

    public void setProntoKeyboardListener(ProntoKeyboardListener prontoKeyboardListener) {
        this.mProntoKeyboardListener = prontoKeyboardListener;
    }

    // Inflates the layout into this view and attaches all listeners; it is called from each
    // constructor, and every setter below relies on the fields it assigns.
    @SuppressLint("ClickableViewAccessibility")
    public void initializeTextBoxView() {
        View.inflate(getContext(), R.layout.question_text, this);
        textWatcher = new BaseTextBoxTextWatcher(this);

        currencyText = findViewById(R.id.question_currency);
        valueText = findViewById(R.id.question_value);
        mLockIconView = findViewById(R.id.text_box_question_lock);
        valueText.addTextChangedListener(textWatcher);
        initializeContactsView();
        mKeyboardSwitchButton = findViewById(R.id.text_box_keyboard_switch);
        mKeyboardSwitchButton.setOnClickListener(v -> {
            mKeyboardSwitchButton.setClickable(false); // Prevent double clicks
            if (mProntoKeyboardListener != null) {
                mProntoKeyboardListener.onKeyboardSwitchClicked(BaseTextBox.this);
            }
            // Refreshes the icon after the listener has had its chance to switch keyboards, so the
            // icon reflects the new state.
            updateKeyboardSwitchButtonState();
            // Prevent clicks until we almost certainly don't get another
            // ActionUp while the button is still responding
            mKeyboardSwitchButton.getHandler().postDelayed(() -> mKeyboardSwitchButton.setClickable(true), TEXT_BOX_CHANGE_DELAY);
        });

        // Acts on ACTION_UP only: it refreshes the switch icon, handles taps on the clear icon,
        // and otherwise tells the keyboard listener the box was touched; returning false leaves
        // normal cursor and focus handling to the EditText.
        valueText.setOnTouchListener((View view, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                updateKeyboardSwitchButtonState();
                if (hasInlineClear()) {
                    Drawable clearDrawable = valueText.getCompoundDrawables()[DRAWABLE_RIGHT];
                    //check if the right drawable is clicked
                    if (clearDrawable != null && event.getX() >= (valueText.getWidth() - clearDrawable.getBounds().width())) {
                        valueText.setText(""); //clear text
                        return true;
                    }
                }
                if (mProntoKeyboardListener != null) {
                    mProntoKeyboardListener.onTextBoxTouched(BaseTextBox.this);
                }
            }

            return false;
        });

        // The external focus listener runs first. The switch button then shows only for a box that
        // is editable and focused and whose listener asks for it, and it is hidden on focus loss;
        // the clear icon likewise shows only while the box is enabled, focused and non-empty.
        valueText.setOnFocusChangeListener( (view, hasFocus) -> {
            if (onEditTextFocusChangeListener != null) {
                onEditTextFocusChangeListener.onFocusChange(view, hasFocus);
            }
            if (!mReadOnly && hasFocus && mProntoKeyboardListener != null && mProntoKeyboardListener.shouldShowKeyboardSwitcher()) {
                mKeyboardSwitchButton.setVisibility(View.VISIBLE);
            } else {
                mKeyboardSwitchButton.setVisibility(View.GONE);
            }
            if (hasInlineClear()) {
                updateClearDrawable(valueText.isEnabled() && hasFocus && !TextUtils.isEmpty(valueText.getText().toString()));
            }
        });

    }

    // Shows the keyboard icon when the listener reports its keyboard active and the camera icon
    // otherwise; with no listener the current icon is left as it is.
    public void updateKeyboardSwitchButtonState() {
        if (mProntoKeyboardListener != null) {
            boolean prontoKeyboardActive = mProntoKeyboardListener.isProntoKeyboardActive();
            mKeyboardSwitchButton.setImageResource(prontoKeyboardActive ?
                    R.drawable.ic_keyboard_black_24dp : R.drawable.ic_photo_camera_black_24dp);
        }
    }

    public BaseTextBox(Context context) {
        super(context);
        initializeTextBoxView();
    }

    // Programmatic way to turn the inline clear icon on; the one-argument constructor leaves it
    // off.
    public BaseTextBox(Context context, boolean hasInlineClear) {
        super(context);
        mHasInlineClear = hasInlineClear;
        initializeTextBoxView();
    }

    public BaseTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeAttributes(attrs);
        initializeTextBoxView();
    }

    public BaseTextBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeAttributes(attrs);
        initializeTextBoxView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseTextBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeAttributes(attrs);
        initializeTextBoxView();
    }

    // Reads the flag at index 0 of the BaseTextBox styleable, defaulting to false, and recycles
    // the TypedArray as the framework requires.
    public void initializeAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTextBox);
        mHasInlineClear = attributes.getBoolean(0, false);
        attributes.recycle();
    }

    public void setValueTextMinEms(int ems) {
        valueText.setMinEms(ems);
    }

    public void setValueTextAppearance(int style) {
        valueText.setTextAppearance(getContext(), style);
    }

    public void setValueTextBackground(int res) {
        valueText.setBackgroundResource(res);
    }

    public void setValueTextGravity(int gravity) {
        valueText.setGravity(gravity);
    }

    public void setValueTextColor(int color) {
        valueText.setTextColor(color);
    }

    public void setValueTextPadding(int left, int top, int right, int bottom) {
        valueText.setPadding(left, top, right, bottom);
    }

    public EditText getEditText() {
        return valueText;
    }

    // Multiline boxes never get the clear icon, even when the flag is set.
    public boolean hasInlineClear() {
        return mHasInlineClear && !isMultiline();
    }

    // Tests only the multi-line flag bit of the input type, so the other type bits do not affect
    // the result.
    public boolean isMultiline() {
        return (valueText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
    }

    // Does nothing for a disabled box, and that includes read-only mode, because setReadOnly
    // disables the EditText.
    public void requestKeyboardFocus() {
        if (valueText.isEnabled()) {
            valueText.requestFocus();
            if (mProntoKeyboardListener != null) {
                mProntoKeyboardListener.showKeyboard();
            }
        }
    }

    // Acts only when the EditText holds focus, so calling it on an unfocused box leaves the
    // keyboard as it is.
    public void clearKeyboardFocus() {
        if (valueText.isFocused()) {
            valueText.clearFocus();
            ViewUtils.hideKeyboard(valueText);
        }
    }

    // Passing null stops both callbacks; a final-value post that is still pending then finds no
    // listener when it runs.
    public void setOnTextChangedListener(BaseTextBox.OnTextChangedListener newListener) {
        textWatcher.setOnTextChangeListener(newListener);
    }

    public void setOnContactPickerClickListener(OnContactPickerClickListener newListener) {
        contactsListener = newListener;
    }

    public void setContactPickerVisible(boolean visible) {
        contactsButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEditTextOnFocusChangeListener(OnEditTextFocusChangeListener listener) {
        onEditTextFocusChangeListener = listener;
    }

    // Unlike setEnabled, this records the read-only flag, which the focus listener checks to keep
    // the keyboard switcher hidden.
    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
        contactsButton.setEnabled(!readOnly);

        valueText.setEnabled(!readOnly);
        valueText.setFocusable(!readOnly);
        valueText.setFocusableInTouchMode(!readOnly);
    }

    public View getLockIconView() {
        return mLockIconView;
    }

    // A value of -1 means no hint and clears it; any other id is resolved to a string.
    public void setHint(@StringRes int resId) {
        valueText.setHint(resId != -1 ? valueText.getContext().getString(resId) : null);

    }

    public void setCurrencyText(String newCurrencyText){
        if (!TextUtils.isEmpty(newCurrencyText)){
            currencyText.setText(newCurrencyText);
            currencyText.setVisibility(VISIBLE);
        } else {
            currencyText.setVisibility(GONE);
        }
    }

    // Skips setText when the text is unchanged, so the watcher does not fire again and the cursor
    // stays where it is; new non-empty text puts the cursor at its end. Null or empty input clears
    // the box only if the box holds text.
    public void setText(String newValueText){
        String oldValueText = valueText.getText().toString();
        if (!TextUtils.isEmpty(newValueText)) {
            if (!newValueText.equals(oldValueText)) {
                valueText.setText(newValueText);
                int textLength = valueText.getText().length();
                if (textLength > 0){
                    valueText.setSelection(textLength);
                }
            }
        } else {
            if (!TextUtils.isEmpty(oldValueText)) {
                valueText.setText("");
            }
        }
    }

    // Switches the EditText and the contacts button along with this layout, but leaves the
    // read-only flag untouched.
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        valueText.setEnabled(enabled);
        valueText.setFocusable(enabled);
        valueText.setFocusableInTouchMode(enabled);
        contactsButton.setEnabled(enabled);
    }

    // Resource id 0 removes the right drawable; the other three sides are always cleared.
    public void updateClearDrawable(boolean visible) {
        int clearDrawable = visible ? R.drawable.ic_clear_black_24dp : 0;
        valueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, clearDrawable, 0);
    }

    // Static, so it holds no hidden outer reference; it reaches the box through the explicit field
    // and posts its delayed callback on that box.
    private static class BaseTextBoxTextWatcher extends TextWatcherAdapter {

        private final BaseTextBox textBox;
        private OnTextChangedListener listener;
        /**
         * The latest text waiting out the delay; it is read when the runnable runs, not when it is
         * posted.
         */
        private String value;
        private Runnable mNotifyListener;

        private BaseTextBoxTextWatcher(BaseTextBox textBox) {
            this.textBox = textBox;
            mNotifyListener = () -> {
                if (listener != null) {
                    listener.onFinalValue(value);
                }
            };

        }

        public void setOnTextChangeListener(OnTextChangedListener newListener) {
            listener = newListener;
        }

        /**
         * Notifying the listener and scheduling the final value happen only while a listener is
         * set, but the clear icon is updated on every change.
         */
        @Override
        public final void afterTextChanged(Editable s) {
            if (this.listener != null) {
                this.listener.onTextChanged(s);
                setPendingValue(s.toString());
            }
            if (textBox.hasInlineClear()) {
                textBox.updateClearDrawable(textBox.valueText.isEnabled() && textBox.valueText.isFocused() && !TextUtils.isEmpty(s.toString()));
            }
        }

        /**
         * Cancels any pending notification before posting a new one, so a burst of edits yields a
         * single final value. Typing a, b and c 100 ms apart gives three onTextChanged calls and
         * one onFinalValue("abc") 300 ms after the c.
         */
        private void setPendingValue(String newValue) {
            value = newValue;
            textBox.removeCallbacks(mNotifyListener);
            textBox.postDelayed(mNotifyListener, TEXT_BOX_CHANGE_DELAY);
        }
    }

    public interface OnContactPickerClickListener {
        void onContactPickerClicked();
    }

    public interface OnEditTextFocusChangeListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    public interface OnTextChangedListener {
        void onTextChanged(Editable s);
        void onFinalValue(String value);
    }

    // Hooks through which an outside keyboard controller decides whether the switcher shows,
    // reacts to switcher clicks and touches, reports whether its keyboard is active, and shows the
    // keyboard on request.
    public interface ProntoKeyboardListener {

        boolean shouldShowKeyboardSwitcher();

        void onKeyboardSwitchClicked(BaseTextBox baseTextBox);

        boolean isProntoKeyboardActive();

        void onTextBoxTouched(BaseTextBox baseTextBox);

        void showKeyboard();
    }

    private ImageButton contactsButton;
    private OnContactPickerClickListener contactsListener;
    private boolean mHasInlineClear;
    // Set only by setReadOnly; it keeps the keyboard switcher hidden on focus even if the box is
    // later re-enabled through setEnabled.
    private boolean mReadOnly;
    private EditText currencyText;
    private EditText valueText;
    private ImageButton mKeyboardSwitchButton;
    private View mLockIconView;
    private BaseTextBoxTextWatcher textWatcher;
    private ProntoKeyboardListener mProntoKeyboardListener;
    private OnEditTextFocusChangeListener onEditTextFocusChangeListener;

}
