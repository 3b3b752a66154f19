/*
 * Provides the base Android view for one form question. It inflates a shared layout with a header
 * (label, help icon, action button and lock icon), a content area that subclasses fill through
 * addContentView, an error line, a validation-exception line and a comment box. setQuestion binds
 * a question: it runs onQuestionChanged only when the question id changes, then always refreshes
 * attributes and the answer. The public update methods each redraw one aspect. The action button
 * opens a bottom sheet that calls back into this view. setPageFragment must come before binding,
 * because getActivity and the comment keyboard setup read pageFragment.
 */
package com.cytario.prontoforms.ui.form.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cytario.forms.CollapsibleQuestionWrapper;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionCategory;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.ValidationError;
import com.cytario.prontoforms.requests.EmailRequest;
import com.cytario.prontoforms.requests.HelpRequest;
import com.cytario.prontoforms.requests.PhoneRequest;
import com.cytario.prontoforms.requests.URLRequest;
import com.cytario.prontoforms.ui.PageFragment;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.ViewUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.QuestionActionBottomDialogFragment;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;

import org.slf4j.event.Level;

import ru.noties.markwon.Markwon;

/**
 * The bottom sheet created in initializeQuestionView gets this view as its listener, so its
 * actions, such as onMapClicked, land back here.
 */
public abstract class QuestionView extends LinearLayout implements QuestionActionBottomDialogFragment.QuestionActionListener {
    private View mContainer;
    private LinearLayout mHeader;
    private LinearLayout mContent;
    private TextView labelText;
    private TextView errorText;
    private TextView mValidationExceptionText;
    private View mHelpIcon;
    private View mActionButton;

    private View mLockIconView;

    private ViewGroup mCommentContainer;
    private TextView mCommentTitle;
    private BaseTextBox mCommentValue;
    private TextView mCommentError;
    private CommentChangeListener mCommentChangeListener;

    protected PageFragment pageFragment;

    protected QuestionWrapper question;

    private QuestionActionBottomDialogFragment mActionSheetDialogFragment;

    /**
     * Appended after a space to the label and the comment title of required questions.
     */
    static final private String ASTERISK = "*";
    static final private String FRAGMENT_TAG = "QuestionActionBottomDialogFragment";

    /**
     * The ViewGroup is used only for its Context; this view is not added to it here.
     */
    public QuestionView(final ViewGroup question) {
        super(question.getContext());
        initializeQuestionView();
    }

    private void initializeQuestionView() {
        // Passing this as the root attaches the inflated children to this LinearLayout, which the
        // findViewById calls below rely on.
        inflate(getContext(), R.layout.question, this);
        mContainer = findViewById(R.id.question_container);
        mHeader = (LinearLayout) findViewById(R.id.question_header);
        mContent = (LinearLayout) findViewById(R.id.question_content);
        labelText = (TextView) findViewById(R.id.question_label);
        // hasLabel is overridable and runs during construction, before a subclass's own fields are
        // set, so an override must not depend on them.
        if (!hasLabel()) {
            labelText.setVisibility(View.GONE);
        } else {
            // When the label takes focus, any soft keyboard left open by a text field is closed.
            labelText.setOnFocusChangeListener((view, hasFocus) -> {
                if(hasFocus) {
                    ViewUtils.hideKeyboard(view);
                }
            });
        }
        errorText = (TextView) findViewById(R.id.error_text);
        mValidationExceptionText = (TextView) findViewById(R.id.validation_exception);

        mHelpIcon = findViewById(R.id.help);
        mHelpIcon.setOnClickListener((final View v) -> onHelpClicked());

        // One sheet instance is created per view and reused on every tap.
        mActionSheetDialogFragment = QuestionActionBottomDialogFragment.newInstance(this);
        mActionButton = findViewById(R.id.action_button);
        mActionButton.setOnClickListener((View v) -> {
            // Skips showing the sheet while it is already added, so a second tap does not add the
            // same fragment twice.
            if (!mActionSheetDialogFragment.isAdded()) {
                mActionSheetDialogFragment.show(getActivity().getSupportFragmentManager(), FRAGMENT_TAG);
            }
        });

        mLockIconView = findViewById(R.id.question_lock);

        mCommentContainer = (ViewGroup) findViewById(R.id.comment_container);
        mCommentTitle = (TextView) findViewById(R.id.comment_title);
        // The comment editor is built in code rather than in the layout, then placed in its
        // container.
        mCommentValue = new BaseTextBox(getContext());
        ViewGroup mCommentValueContainer = (ViewGroup) findViewById(R.id.comment_value_container);
        mCommentValueContainer.addView(mCommentValue);
        mCommentError = (TextView) findViewById(R.id.comment_error);
        // The listener is attached in onQuestionChanged and onAnswerChanged, not here, so nothing
        // is written back before a question is bound.
        mCommentChangeListener = new CommentChangeListener();
    }

    /**
     * Only the final value is stored on the question; per-keystroke changes are ignored.
     */
    private class CommentChangeListener implements BaseTextBox.OnTextChangedListener {
        @Override
        public void onTextChanged(Editable s) {

        }

        @Override
        public void onFinalValue(String value) {
            question.setCommentAnswer(value);
        }
    }

    /**
     * Throws a NullPointerException if setPageFragment has not been called.
     */
    public final FragmentActivity getActivity() {
        return pageFragment.getActivity();
    }

    public final QuestionWrapper getQuestion() {
        return question;
    }

    public final void setQuestion(final QuestionWrapper question) {
        // The argument must not be null. When the id matches the bound question, the field keeps
        // the old wrapper: binding wrapper B with the same id as A leaves A stored, and the
        // refresh below reads A.
        if (this.question == null || !this.question.getId().equals(question.getId())) {
            this.question = question;
            // The id is stored as the view's plain tag and the label under a keyed tag.
            setTag(this.question.getId());
            setTag(R.id.tag_question_label, this.question.getLabel());
            onQuestionChanged(this.question);
        }
        // These run on every bind, even when the id is unchanged, so flags and the answer are
        // redrawn from the stored question.
        onAttributesChanged();
        updateAnswer();
    }

    public final PageFragment getPageFragment() {
        return pageFragment;
    }

    public final void setPageFragment(final PageFragment pageFragment) {
        this.pageFragment = pageFragment;
    }

    public final void requestQuestionFocus() {
    }

    public final void updateAnswer() {
        onAnswerChanged();
    }

    public final void updateErrorMessage() {
        updateErrorViews();
    }

    public void updateAttributes() {
        onAttributesChanged();
    }

    public void updateFilter() {
        onFilterChanged();
    }

    /**
     * Inflating into mContent attaches the layout under the content area.
     */
    protected final void addContentView(final int resId) {
        inflate(getContext(), resId, mContent);
    }

    protected final void addContentView(final View view) {
        mContent.addView(view);
    }

    protected void onQuestionChanged(QuestionWrapper question) {
        // Collapsible questions have no header, so their action button is not refreshed here.
        if (question instanceof CollapsibleQuestionWrapper) {
            mHeader.setVisibility(View.GONE);
        } else {
            mHeader.setVisibility(View.VISIBLE);
            updateActionButton();
        }

        if (question.hasComment()) {
            // The custom keyboard listener is set only when the hosting activity supplies one.
            if (pageFragment.getActivity() instanceof ProntoKeyboardHandlerProvider) {
                mCommentValue.setProntoKeyboardListener(((ProntoKeyboardHandlerProvider) pageFragment.getActivity()).getProntoKeyboardListener());
            }
            // The listener is detached while the editor is reconfigured and reattached afterwards,
            // so setup cannot write a comment answer.
            mCommentValue.setOnTextChangedListener(null);
            // TEXTBOX gives a single-line field with a Done key and TEXTAREA a multi-line field;
            // any other control type leaves the current input type as it is.
            switch (QuestionType.fromValue(question.getComment().getControlType())) {
                case TEXTBOX:
                    mCommentValue.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    mCommentValue.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                case TEXTAREA:
                    mCommentValue.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
                default:
                    break;
            }
            mCommentValue.setOnTextChangedListener(mCommentChangeListener);
        }
    }

    public boolean isHelpVisible() {
        return question.getHelpType() != null;
    }

    /**
     * Requires the PHONE data type plus a dial or SMS link; either link alone is enough.
     */
    public boolean isPhoneVisible() {
        return QuestionDataType.PHONE.isType(question) &&
                (question.providesDialLink() || question.providesSmsLink());
    }

    public boolean isEmailVisible() {
        return QuestionDataType.EMAIL.isType(question) && question.providesLink();
    }

    public boolean isUrlVisible() {
        return QuestionDataType.URL.isType(question) && question.providesLink();
    }

    /**
     * The base view never offers a map action.
     */
    public boolean isMapVisible() {
        return false;
    }

    /**
     * Clearing is offered only for an answered question that is not read-only.
     */
    public boolean isClearVisible() {
        return question.isAnswered() && !question.isReadonly();
    }


    public void onHelpClicked() {
        // The hosting activity must be an AbstractFormActivity, otherwise the cast throws; the
        // same holds for the three launchers below.
        HelpRequest.launch((AbstractFormActivity) getActivity(), question);
    }

    public void onPhoneClicked() {
        PhoneRequest.launch((AbstractFormActivity) getActivity(), question);
    }

    public void onEmailClicked() {
        EmailRequest.launch((AbstractFormActivity) getActivity(), question);
    }

    public void onUrlClicked() {
        URLRequest.launch((AbstractFormActivity) getActivity(), question);
    }

    @Override
    public void onMapClicked() {

    }

    public void onClearClicked() {
        clearAnswer();
    }



    /**
     * Refreshes the action button, because clear visibility depends on the answer, then the
     * errors, then the comment text.
     */
    protected void onAnswerChanged() {
        updateActionButton();
        updateErrorViews();
        // Detaching the listener while the stored comment is copied in stops that copy from being
        // written back as a new answer.
        mCommentValue.setOnTextChangedListener(null);
        mCommentValue.setText(question.getCommentAnswer());
        mCommentValue.setOnTextChangedListener(mCommentChangeListener);
    }

    private void updateActionButton() {
        // Example: an answered, editable text question with no links has isClearVisible true, so
        // the button shows and the help icon stays hidden even when a help type is set.
        boolean showButton = isEmailVisible() || isUrlVisible() || isPhoneVisible() || isClearVisible() || isMapVisible();
        mActionButton.setVisibility(showButton ? VISIBLE : GONE);
        // The help icon only shows on its own when the action button is hidden
        mHelpIcon.setVisibility(question.getHelpType() != null && !showButton ? VISIBLE : GONE);
    }

    protected void onFilterChanged() {

    }

    /**
     * Redraws everything that depends on question flags rather than on the answer.
     */
    protected void onAttributesChanged() {
        updateActionButton();
        updateErrorViews();
        if (!(question instanceof CollapsibleQuestionWrapper)) {
            // setMarkdown and setText both replace the label before the asterisk is appended, so
            // repeated refreshes never stack asterisks: a required "Name" always ends up as "Name
            // *".
            if (question.isFormattedText()) {
                final Markwon rm = Markwon.create(getContext());
                rm.setMarkdown(labelText, question.getQuestionText());
            } else {
                labelText.setText(question.getQuestionText());
            }
            if (question.isRequired()) {
                labelText.append(" " + ASTERISK);
            }
        }
        // Goes through getLockView so a subclass can supply its own lock view or return null to
        // skip it.
        if (getLockView() != null) {
            getLockView().setVisibility(question.isReadonly() ? View.VISIBLE : View.GONE);
        }
        // Only a collapsible question that is currently collapsed hides the whole container.
        mContainer.setVisibility(question instanceof CollapsibleQuestionWrapper && ((CollapsibleQuestionWrapper) question).isCollapsed() ? GONE : VISIBLE);

        // The comment title gets the same asterisk rule as the label, but based on the comment's
        // own required flag.
        if (question.isCommentVisible()) {
            mCommentContainer.setVisibility(VISIBLE);
            String commentTitle = question.getComment().getQuestionText();
            if (question.getComment().getRequired()) {
                commentTitle += " " + ASTERISK;
            }
            mCommentTitle.setText(commentTitle);
        } else {
            mCommentContainer.setVisibility(GONE);
            mCommentTitle.setText(null);
        }
    }

    /**
     * A non-comment answer error wins: it shows the error text and resets the frame to white with
     * no exception text. Otherwise a validation exception, if any, colours the frame from its
     * category. The comment error is handled on its own afterwards.
     */
    private void updateErrorViews() {
        if (question.getAnswerProvider().hasError() && question.getError().getType() != ValidationError.ValidationErrorType.COMMENT_ERROR) {
            errorText.setText(question.getAnswerProvider().getError().getMessage());
            errorText.setVisibility(VISIBLE);
            updateValidationExceptionView(Color.WHITE, Color.WHITE, null);
        } else {
            // The error text is cleared only when it is showing, which avoids redundant text and
            // visibility changes.
            if (errorText.getVisibility() == VISIBLE) {
                errorText.setText(null);
                errorText.setVisibility(GONE);
            }
            ValidationExceptionWrapper validationExceptionWrapper = question.getValidationExceptionWrapper();
            if (validationExceptionWrapper != null) {
                int exceptionCategoryIndex = validationExceptionWrapper.getExceptionCategoryIndex();
                // The exception stores only a category index; the colours come from the category
                // held by the question's data record.
                ValidationExceptionCategory validationExceptionCategory = question.getDataRecordWrapper().getExceptionCategory(exceptionCategoryIndex);
                // An empty colour string, or one Color.parseColor does not accept, falls back to
                // white.
                int backgroundColor = ViewUtils.parseColorOrWhite(validationExceptionCategory.getBackgroundColor());
                int borderColor = ViewUtils.parseColorOrWhite(validationExceptionCategory.getBorderColor());

                updateValidationExceptionView(backgroundColor, borderColor, validationExceptionWrapper.getException().getExceptionText());
            } else {
                updateValidationExceptionView(Color.WHITE, Color.WHITE, null);
            }
        }

        ValidationError comment_error = question.getError();
        // A comment error is shown only when its type is COMMENT_ERROR and its message is
        // non-empty; anything else hides and clears it.
        if (comment_error != null && comment_error.getType() == ValidationError.ValidationErrorType.COMMENT_ERROR && !LangUtils.isEmpty(comment_error.getMessage())) {
            mCommentError.setText(comment_error.getMessage());
            mCommentError.setVisibility(VISIBLE);
        } else {
            mCommentError.setText(null);
            mCommentError.setVisibility(GONE);
        }
    }

    private void updateValidationExceptionView(int bgColor, int borderColor, String exceptionText) {
        // The container background must be a LayerDrawable whose border and main layers are
        // ColorDrawables, otherwise these casts fail.
        LayerDrawable layerDrawable = (LayerDrawable) mContainer.getBackground();
        // mutate gives this view its own drawable state, so recolouring does not spread to other
        // views inflated from the same resource.
        layerDrawable.mutate();
        ColorDrawable background = (ColorDrawable) layerDrawable.findDrawableByLayerId(R.id.question_background_border);
        // A colour is set only when it differs, which skips needless redraws when the frame is
        // already white.
        if (borderColor != background.getColor()) {
            background.setColor(borderColor);
        }
        background = (ColorDrawable) layerDrawable.findDrawableByLayerId(R.id.question_background_main);
        if (bgColor != background.getColor()) {
            background.setColor(bgColor);
        }

        mValidationExceptionText.setText(exceptionText);
        // A null or empty exception text hides the line.
        mValidationExceptionText.setVisibility(LangUtils.isEmpty(exceptionText) ? GONE : VISIBLE);
    }

    /**
     * Subclasses may override this to use a different lock view or none.
     */
    protected View getLockView() {
        return mLockIconView;
    }


    void clearAnswer() {
        LogUtils.log(getClass(), Level.INFO, "Clearing answer");
        Toast.makeText(getContext(), R.string.AnswerClearedMessage, android.widget.Toast.LENGTH_SHORT).show();
        // Clears through the question model; redrawing this view is left to the update calls.
        question.clearAnswer(null);
        ViewUtils.hideKeyboard(this);
    }

    /**
     * Subclasses return false to hide the label; the value is read once, during construction.
     */
    boolean hasLabel() {
        return true;
    }

}
