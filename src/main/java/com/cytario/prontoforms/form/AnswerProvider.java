/*
 * Base for per-question answer storage. Subclasses hold the actual answer; this class keeps the
 * state shared by all of them: last-modified stamp, validation error, default answer, denied
 * permission and the priority validation exception. It also moves that state to and from the
 * QuestionAnswer model. createQuestionAnswer builds the stored form, and readQuestionAnswer
 * reverses it, including answers that were moved into the device-side state because of a data type
 * error. Error and exception changes are pushed to the owning QuestionWrapper so it can notify its
 * listeners.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.datarecords.AnswersMetadataException;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.datarecords.UpdateInfo;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionNumericRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionRule;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.event.Level;

public abstract class AnswerProvider {
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String ZERO = "0";
    public static final String ONE = "1";

    protected QuestionWrapper question;
    /**
     * Last-modified time and user, set by updateLastModified or read from a record, and written
     * back in createQuestionAnswer.
     */
    Date mLastModifiedTime;
    String mLastModifiedUserId;
    private String mCalculationError;
    /**
     * The validation error of the answer
     */
    private ValidationError error;
    /**
     * The answer restored by resetAnswer; if it was never set, a reset passes null to setAnswer.
     */
    String mDefaultAnswer;
    /**
     * Registered with the question only while the question is not hidden; see
     * setValidationExceptionWrapper.
     */
    private ValidationExceptionWrapper mPriorityValidationExceptionWrapper;
    /**
     * Written out in the Android device-side state and read back from it.
     */
    private String mDeniedPermission;

    protected AnswerProvider(QuestionWrapper question) {
        this.question = question;
    }

    public QuestionWrapper getQuestion() {
        return question;
    }

    public abstract boolean isAnswered();

    public abstract String getAnswer();

    public abstract void setAnswer(String value, AnswerOrigin origin);

    public abstract void fromQuestionAnswer(QuestionAnswer qa) throws FormLoadException;

    public abstract QuestionAnswer toQuestionAnswer();

    /**
     * By default the upload form is the same as the stored form; subclasses may override.
     */
    public QuestionAnswer toUploadQuestionAnswer() {
        return toQuestionAnswer();
    }

    /**
     * @return true if the question is answered and the answer has no incompatible data type error
     */
    public boolean hasCompatibleAnswer() {
        // An answer with an INVALID_DATA_TYPE error still counts as compatible; only
        // INCOMPATIBLE_DATA_TYPE makes this false.
        return isAnswered() && (error == null || error.getType() != ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE);
    }

    /**
     * Sets last modified time and user id in this AnswerProvider
     *
     * @param origin the origin of the answer which triggered this update.
     */
    public void updateLastModified(AnswerOrigin origin) {
        // Answers loaded from a data record keep the time and user read in readQuestionAnswer
        // instead of being stamped with the current time and user.
        if (origin != AnswerOrigin.DATA_RECORD) {
            mLastModifiedTime = new Date();
            mLastModifiedUserId = ApplicationStore.getInstance().getAccountDetails().getUserId();
        }
    }

    /**
     * Fills a QuestionAnswer with the provided answers and the other values from this class
     *
     * @param answers the answers list
     * @return a QuestionAnswer
     */
    final QuestionAnswer createQuestionAnswer(List<?> answers) {
        boolean readOnly = question.isReadonly();
        boolean required = question.isRequired();
        boolean hidden = question.isHidden();
        String questionId = question.getId();
        String label = question.getLabel();
        String type = question.getDataType();
        String commentAnswer = question.getCommentAnswer();

        UpdateInfo lastModified = null;
        // With no modification time, lastModified stays null in the output.
        if (mLastModifiedTime != null) {
            lastModified = new UpdateInfo(mLastModifiedUserId, DateTimeUtil.formatDateTimeToUTC(mLastModifiedTime));
        }

        QuestionAnswer.DeviceSideState deviceSideState = new QuestionAnswer.DeviceSideState();
        // The Android state is attached only when a permission was denied; otherwise the
        // device-side state stays empty.
        if (mDeniedPermission != null) {
            QuestionAnswer.AndroidDeviceSideState androidState = new QuestionAnswer.AndroidDeviceSideState();
            androidState.setDeniedPermission(mDeniedPermission);
            deviceSideState.setAndroid(androidState);
        }

        List<AnswerMetadata> answersMetadata;
        String errorMessage = getError() != null ? getError().getMessage() : null;
        // An incompatible answer is stored as no answer: answers, metadata and error message are
        // all dropped.
        if (error != null && error.getType() == ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE) {
            errorMessage = null;
            answers = Collections.emptyList();
            answersMetadata = Collections.emptyList();
        } else {
            answersMetadata = createAnswersMetadata();
            // An answer of invalid data type is moved out of the main answer list into the
            // device-side state, and the error message is kept; readQuestionAnswer moves it back.
            if (error != null && error.getType() == ValidationError.ValidationErrorType.INVALID_DATA_TYPE) {
                deviceSideState.setAnswers(answers);
                deviceSideState.setAnswersMetadata(answersMetadata);
                answers = Collections.emptyList();
                answersMetadata = Collections.emptyList();
            }
        }

        QuestionAnswer questionAnswer = new QuestionAnswer(questionId, label, answers, commentAnswer, errorMessage, type, lastModified,
                answersMetadata, new QuestionAnswer.ViewState(readOnly, required, hidden, errorMessage != null, question.isCommentVisible()), deviceSideState);
        return questionAnswer;
    }

    /**
     * Reads the common fields from QuestionAnswer to this instance
     *
     * @param qa the QuestionAnswer
     */
    final void readQuestionAnswer(QuestionAnswer qa) {
        // View state is applied with DATA_RECORD origin, so it is marked as loaded from the record
        // rather than as a user change.
        if (qa.getViewState() != null) {
            question.setReadOnly(qa.getViewState().getReadOnly(), AnswerOrigin.DATA_RECORD);
            question.setRequired(qa.getViewState().getRequired(), AnswerOrigin.DATA_RECORD);
            question.setHidden(qa.getViewState().getHidden(), AnswerOrigin.DATA_RECORD);
            question.setCommentVisible(qa.getViewState().getCommentVisible(), AnswerOrigin.DATA_RECORD);
        }

        question.setCommentAnswer(qa.getComment());

        UpdateInfo lastModified = qa.getLastModified();
        if (lastModified != null && lastModified.getTimestamp() != null) {
            try {
                mLastModifiedTime = DateTimeUtil.parseDateTimeFromUTC(lastModified.getTimestamp());
            } catch (ParseException e) {
                LogUtils.log(AnswerProvider.class, Level.WARN,
                        String.format("Invalid lastModified value '%s' for question '%s'",
                                lastModified.getTimestamp(), question.getLabel()), e);
            }
            mLastModifiedUserId = lastModified.getUserId();
        }

        ValidationError.ValidationErrorType errorType = null;
        QuestionAnswer.DeviceSideState ds = qa.getDeviceSideState();
        if (ds != null) {
            if (ds.getAndroid() != null) {
                // A legacy error answer is applied through the subclass's setAnswer before the
                // other fields are read.
                if (ds.getAndroid().getLegacyErrorAnswer() != null) {
                    setAnswer(ds.getAndroid().getLegacyErrorAnswer(), AnswerOrigin.DATA_RECORD);
                }
                mDeniedPermission = ds.getAndroid().getDeniedPermission();
            }

            // Answers moved into the device-side state by createQuestionAnswer are copied back
            // onto qa, which changes the caller's object, and are marked INVALID_DATA_TYPE.
            if (ds.getAnswers() != null) {
                errorType = ValidationError.ValidationErrorType.INVALID_DATA_TYPE;
                qa.setAnswers(ds.getAnswers());
                qa.setAnswersMetadata(ds.getAnswersMetadata());
            }
        }
        // Without a device-side answer, any non-null error message counts as INVALID_VALUE.
        if (errorType == null && qa.getErrorMessage() != null) {
            errorType = ValidationError.ValidationErrorType.INVALID_VALUE;
        }
        // A null or empty message sets no error. With the comment visible, the error becomes
        // COMMENT_ERROR even after INVALID_DATA_TYPE was chosen above.
        if (!LangUtils.isEmpty(qa.getErrorMessage())) {
            if (qa.getViewState() != null && qa.getViewState().getCommentVisible()) {
                // with a visible comment, the error is treated as a comment error
                errorType = ValidationError.ValidationErrorType.COMMENT_ERROR;
            } else if (errorType == null) {
                errorType = ValidationError.ValidationErrorType.INVALID_VALUE;
            }
            setError(new ValidationError(qa.getErrorMessage(), errorType));
        }

        // Runs last so it sees metadata that was restored from the device-side state onto qa.
        loadMetadata(qa);
    }

    /**
     * Loads metadata from a QuestionAnswer
     *
     * @param qa the QuestionAnswer
     */
    void loadMetadata(QuestionAnswer qa) {
        if (qa.getAnswersMetadata() != null && !qa.getAnswersMetadata().isEmpty()) {
            // Both the question-level and the form-level exception lists must exist; otherwise no
            // metadata is loaded.
            if (question.getQuestion().getExceptions() != null
                    && question.getDataRecordWrapper().getFormModel().getExceptions() != null) {
                // Each metadata entry that has an exception replaces the wrapper, so the last one
                // wins.
                for (AnswerMetadata metadata : qa.getAnswersMetadata()) {
                    if (metadata.getException() != null) {
                        setValidationExceptionWrapper(ValidationExceptionWrapper.create(metadata.getException(),
                                question.getQuestion().getExceptions(), question.getDataRecordWrapper().getFormModel().getExceptions()));
                    }
                }
            }
        }
    }

    /**
     * Creates a list of answers metadata
     *
     * @return a list of answer metadata
     */
    List<AnswerMetadata> createAnswersMetadata() {
        // An unanswered question yields an empty list; an answered one yields exactly one entry,
        // which has no exception if no priority wrapper is set.
        if (!isAnswered()) {
            return Collections.emptyList();
        }

        AnswerMetadata answerMetadata = new AnswerMetadata();
        addSingleValidationException(answerMetadata);
        return Collections.singletonList(answerMetadata);
    }

    /**
     * Adds single validation exception to metadata
     *
     * @param metadata the metadata to fill
     */
    void addSingleValidationException(AnswerMetadata metadata) {
        if (mPriorityValidationExceptionWrapper != null) {
            addValidationException(metadata, mPriorityValidationExceptionWrapper);
        }
    }

    protected final void addValidationException(AnswerMetadata metadata, ValidationExceptionWrapper priorityVew) {
        ValidationException ve = priorityVew.getException();
        int ruleIndex = priorityVew.getPassedRuleIndex();
        // getPassedRuleIndex must be a valid index into the rule list, otherwise get throws
        // IndexOutOfBoundsException.
        ValidationExceptionRule rule = ve.getRules().get(ruleIndex);
        AnswersMetadataException exception = new AnswersMetadataException();
        exception.setQuestionExceptionId(ve.getIdentifier());
        exception.setRuleIndex(ruleIndex);
        exception.setType(rule.getType());
        // Only numeric rules carry bounds; min and max are parsed from their string form.
        if (rule instanceof ValidationExceptionNumericRule) {
            ValidationExceptionNumericRule numericRule = (ValidationExceptionNumericRule) rule;
            exception.setMin(LangUtils.parseDouble(numericRule.getMin()));
            exception.setMax(LangUtils.parseDouble(numericRule.getMax()));
            exception.setInclusive(numericRule.getInclusive());
        }
        metadata.setException(exception);
    }

    public void setDefaultAnswer(String defaultAnswer) {
        mDefaultAnswer = defaultAnswer;
    }

    public void resetAnswer(AnswerOrigin origin) {
        setAnswer(mDefaultAnswer, origin);
    }

    public boolean hasError() {
        return (error != null);
    }

    public ValidationError getError() {
        return error;
    }

    public void setError(ValidationError error) {
        // Listeners are notified only when the error actually changes, as judged by equals, so
        // setting the same error twice notifies once.
        if (!Objects.equals(error, this.error)) {
            this.error = error;
            question.notifyError();
        }
    }

    public String getCalculationError() {
        return mCalculationError;
    }

    public void setCalculationError(String calculationError) {
        mCalculationError = calculationError;
    }

    public void setDeniedPermission(String deniedPermission) {
        mDeniedPermission = deniedPermission;
    }

    public String getDeniedPermission() {
        return mDeniedPermission;
    }

    /**
     * The origin is not used here; for example, a null answer compared with a null current answer
     * is not new.
     */
    public boolean isNewAnswer(String newAnswer, AnswerOrigin origin) {
        return !Objects.equals(newAnswer, getAnswer());
    }

    protected void notifyAnswerChanged() {
        notifyAnswerChanged(null);
    }

    protected void notifyAnswerChanged(AnswerOrigin origin) {
        // Guards a provider built without a question.
        if (question != null) {
            question.notifyListeners(true, origin);
        }
    }

    public ValidationExceptionWrapper getValidationExceptionWrapper() {
        return mPriorityValidationExceptionWrapper;
    }

    public void setValidationExceptionWrapper(ValidationExceptionWrapper priorityValidationException) {
        // On a change, the old wrapper is unregistered, and the new one is registered only if the
        // question is visible. The field is updated either way, so a hidden question still keeps
        // its wrapper.
        if (!Objects.equals(mPriorityValidationExceptionWrapper, priorityValidationException)) {
            if (mPriorityValidationExceptionWrapper != null) {
                question.removeValidationExceptionWrapper(mPriorityValidationExceptionWrapper);
            }
            if (priorityValidationException != null && !question.isHidden()) {
                question.addValidationExceptionWrapper(priorityValidationException);
            }
            mPriorityValidationExceptionWrapper = priorityValidationException;
            if (!question.isHidden()) {
                question.notifyError();
            }
        }
    }

    /**
     * DATA_RECORD marks values loaded from a record; updateLastModified does not stamp changes
     * with this origin.
     */
    public enum AnswerOrigin {
        DATA_RECORD,
        EXPERT,
        INTER_APP
    }
}
