/*
 * Wraps one form question definition so the form can hold, check and report its answer. The
 * constructor settles an effective control type: a geostamp holding timestamp data is treated as a
 * timestamp, and shared select data turns a choice control into a lookup type. From that type it
 * picks one answer provider and seeds a default answer. The hidden, read-only, required and
 * comment flags live here. validate() runs ordered checks and returns the first failure, or null.
 * Every state change goes through notifyEvent, which updates the owning data record wrapper and
 * then runs the form experts.
 */
package com.cytario.forms;

import com.icf.icfsightline.R;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.ButtonGroupOption;
import com.cytario.prontoforms.api.models.formdefinitions.Comment;
import com.cytario.prontoforms.api.models.formdefinitions.ControlConfiguration;
import com.cytario.prontoforms.api.models.formdefinitions.DataConfiguration;
import com.cytario.prontoforms.api.models.formdefinitions.Filter;
import com.cytario.prontoforms.api.models.formdefinitions.IndexMapping;
import com.cytario.prontoforms.api.models.formdefinitions.IndexMappingItem;
import com.cytario.prontoforms.api.models.formdefinitions.MappingItem;
import com.cytario.prontoforms.api.models.formdefinitions.Option;
import com.cytario.prontoforms.api.models.formdefinitions.Question;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.api.models.formdefinitions.SelectData;
import com.cytario.prontoforms.api.models.formdefinitions.SelectOption;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AdditionalAnswersExpert;
import com.cytario.prontoforms.form.AdditionalRepeatRowExpert;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.form.BarcodeAnswerProvider;
import com.cytario.prontoforms.form.BasicAnswerProvider;
import com.cytario.prontoforms.form.ButtonGroupAnswerProvider;
import com.cytario.prontoforms.form.ButtonGroupQuestionExpert;
import com.cytario.prontoforms.form.ChoiceAnswerProvider;
import com.cytario.prontoforms.form.DateTimeAnswerProvider;
import com.cytario.prontoforms.form.DurationAnswerProvider;
import com.cytario.prontoforms.form.ExclusiveChoiceAnswerProvider;
import com.cytario.prontoforms.form.ExpertExecutor;
import com.cytario.prontoforms.form.FilterLookupMultiSelectQuestionExpert;
import com.cytario.prontoforms.form.FilterLookupQuestionExpert;
import com.cytario.prontoforms.form.FormExpert;
import com.cytario.prontoforms.form.GeoAnswerProvider;
import com.cytario.prontoforms.form.LookupAnswerProvider;
import com.cytario.prontoforms.form.LookupMultiSelectAnswerProvider;
import com.cytario.prontoforms.form.LookupSingleSelectAnswerProvider;
import com.cytario.prontoforms.form.MultipleChoiceAnswerProvider;
import com.cytario.prontoforms.form.NotSupportedAnswerProvider;
import com.cytario.prontoforms.form.QuestionEvent;
import com.cytario.prontoforms.form.RecapQuestionExpert;
import com.cytario.prontoforms.form.SliderAnswerProvider;
import com.cytario.prontoforms.form.ValidationError;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.DurationUtils;
import com.cytario.prontoforms.utils.JsonDataUtils;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.PermissionUtils;
import com.cytario.prontoforms.utils.QuestionUtils;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.ValidationUtils;
import com.cytario.prontoforms.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.slf4j.event.Level;

/**
 * A leaf in the wrapper tree: it has a parent and an order, but child lookups by identifier or
 * label throw UnsupportedOperationException.
 */
public class QuestionWrapper extends AbstractWrapper<AbstractWrapper> {
    public static final int UNDEFINED_INT = -1;
    /**
     * Compared with getRangeValidation() in validate(); any other value, including null, skips the
     * past/future date range check.
     */
    public static final String RANGE_PAST = "InPast";
    public static final String RANGE_FUTURE = "InFuture";
    public static final String PRECISION_MINUTES = "Minutes";
    public static final String PRECISION_HOURS = "Hours";
    public static final String PRECISION_HOURS_MINUTES = "HoursMinutes";
    public static final String PRECISION_SECONDS = "Seconds";
    public static final String PRECISION_MINUTES_SECONDS = "MinutesSeconds";

    /**
     * The constructor compares the select data type with the shared value, ignoring case; only a
     * match changes the question type, so inline data keeps the configured control type.
     */
    public static final String SELECT_INLINE_DATA = "Inline";
    public static final String SELECT_SHARED_DATA = "Shared";

    public static final String INPUT_FILTER_PHONE = "phone";
    public static final String INPUT_FILTER_NUMERIC = "numeric";
    public static final String INPUT_FILTER_REALNUMBER = "realnumeric";
    public static final String INPUT_FILTER_EMAIL = "email";
    public static final String INPUT_FILTER_URL = "url";

    public static final String EMAIL_SEPARATOR = ";";

    /**
     * isStaticMappingItem compares only against the static value, so any other mapping type,
     * including the dynamic one or null, counts as non-static in the router validation.
     */
    private static final String MAPPING_ITEM_TYPE_STATIC = "Static";
    private static final String MAPPING_ITEM_TYPE_DYNAMIC = "Dynamic";

    /**
     * Experts that depend on this question, added and removed through the package-private methods
     * below; markWrappersDirty walks this list to propagate dirtiness to their target wrappers.
     */
    private final List<FormExpert<? extends AbstractWrapper>> mExpertDependencies = new ArrayList<>();

    private final Question mQuestion;
    private final ControlConfiguration mControlConfiguration;
    private final DataConfiguration dataConfiguration;
    private final String mTemplateQuestionId;
    /**
     * These flags start from the question definition in the constructor and later change only
     * through their setters, each of which fires an event only when the value actually changes.
     */
    private HelpType mHelpType;
    private boolean mReadOnly;
    private boolean mRequired;
    private boolean mHidden;
    private boolean mFormattedText;
    private AnswerProvider answerProvider;
    private boolean mCommentVisible;
    private String mCommentAnswer;
    /**
     * Effective control type, which can differ from the control configuration's type after the
     * constructor remaps it; every type check in this class reads this field.
     */
    private String type;
    /**
     * Stored and returned as is; nothing in this class reads it when validating or notifying.
     */
    private boolean controlled;

    public static boolean isStaticMappingItem(MappingItem mappingItem) {
        // Calling equals on the constant means a mapping item whose type is null yields false
        // instead of throwing.
        return MAPPING_ITEM_TYPE_STATIC.equals(mappingItem.getType());
    }

    /**
     * Order matters: the type must be final before createAnswerProvider runs, because provider
     * selection and default answer seeding both read getType() and the data configuration.
     */
    public QuestionWrapper(AbstractWrapper parent, QuestionItem questionItem, int order, AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, order);

        mQuestion = questionItem.getQuestion();
        mControlConfiguration = mQuestion.getControlConfiguration();
        dataConfiguration = mQuestion.getDataConfiguration();

        mTemplateQuestionId = questionItem.getTemplateQuestionId();

        setType(mControlConfiguration.getType());
        // Example: a control typed as geostamp whose data type is timestamp becomes a timestamp
        // question, so createAnswerProvider later picks the date-time provider and updateDate
        // treats it as a timestamp.
        if (QuestionType.GEOSTAMP.isType(getType()) && QuestionDataType.TIMESTAMP.isType(getDataType())) {
            setType(QuestionType.TIMESTAMP.getValue());
        }

        // Shared select data registers its source id as an open form item and maps the type to a
        // lookup: multiselect becomes lookup multiselect, dropdown becomes lookup dropdown, and
        // any other type becomes lookup radio button.
        if (mControlConfiguration.getSelectData() != null && SELECT_SHARED_DATA.equalsIgnoreCase(mControlConfiguration.getSelectData().getSelectDataType())) {
            addOpenFormItemId(mControlConfiguration.getSelectData().getSourceId());

            if (QuestionType.MULTISELECT.isType(getType())) {
                setType(QuestionType.LOOKUP_MULTISELECT.getValue());
            } else if (QuestionType.DROPDOWN.isType(getType())) {
                setType(QuestionType.LOOKUP_DROPDOWN.getValue());
            } else {
                setType(QuestionType.LOOKUP_RADIOBUTTON.getValue());
            }
        }

        mHelpType = HelpType.newInstance(mQuestion.getHelp());
        // A null flag in the definition counts as false for read-only, required, hidden and
        // formatted text alike.
        mReadOnly = mQuestion.getReadOnly() == null ? false : mQuestion.getReadOnly();
        mRequired = mQuestion.getRequired() == null ? false : mQuestion.getRequired();
        mHidden = mQuestion.getHidden() == null ? false : mQuestion.getHidden();
        mFormattedText = mQuestion.getFormattedText() != null ? mQuestion.getFormattedText() : false;

        // Must come last: it seeds the default answer, which can call resetAnswer on the new
        // provider.
        createAnswerProvider(answerOrigin);
    }

    public List<FormExpert<? extends AbstractWrapper>> getExpertDependencies() {
        // Returns the live list itself, so callers see later additions and removals.
        return mExpertDependencies;
    }

    public String getTemplateQuestionId() {
        return mTemplateQuestionId;
    }

    @Override
    public FormPath getPath() {
        // Builds the question's path by extending the parent's path with this question's
        // identifier.
        return mParent.getPath().builder().question(getId()).build();
    }

    @Override
    public QuestionWrapper getQuestion(String identifier) {
        throw new UnsupportedOperationException();
    }

    @Override
    public QuestionWrapper getQuestionByLabel(String label) {
        throw new UnsupportedOperationException();
    }

    /**
     * First match wins, so the order of these checks decides the provider. Example: a date-related
     * control whose data type is duration gets the date-time provider, because the duration
     * data-type check comes after the date check. Only a type that matches none of the checks and
     * fails isValidType gets the not-supported provider. The provider is chosen once; a later
     * setType call does not replace it.
     */
    private void createAnswerProvider(AnswerProvider.AnswerOrigin answerOrigin) {
        if (QuestionType.isFileBased(getType())) {
            answerProvider = new AttachmentAnswerProvider(this);
        } else if (QuestionType.isDateRelated(getType())) {
            answerProvider = new DateTimeAnswerProvider(this);
        } else if (QuestionType.isMultiSelectChoice(getType())) {
            answerProvider = new MultipleChoiceAnswerProvider(this);
        } else if (QuestionType.isExclusiveChoice(getType())) {
            if (QuestionType.BUTTONGROUP.isType(getType())) {
                answerProvider = new ButtonGroupAnswerProvider(this);
            } else {
                answerProvider = new ExclusiveChoiceAnswerProvider(this);
            }
        } else if (QuestionType.isLookupSingleSelect(getType())) {
            answerProvider = new LookupSingleSelectAnswerProvider(this);
        } else if (QuestionType.isLookupMultiSelect(getType())) {
            answerProvider = new LookupMultiSelectAnswerProvider(this);
        } else if (QuestionType.isGeoRelated(getType())) {
            answerProvider = new GeoAnswerProvider(this);
        } else if (QuestionType.isBarcode(getType())) {
            answerProvider = new BarcodeAnswerProvider(this);
        } else if (QuestionDataType.DURATION.isType(getDataType())) {
            answerProvider = new DurationAnswerProvider(this);
        } else if (QuestionType.RANGE_SLIDER.isType(getType())) {
            answerProvider = new SliderAnswerProvider(this);
        } else if (QuestionType.isValidType(getType())) {
            answerProvider = new BasicAnswerProvider(this);
        } else {
            answerProvider = new NotSupportedAnswerProvider(this);
        }

        // The default is seeded as soon as the provider exists, so the question carries its
        // initial answer before any listener sees it.
        initDefaultAnswer(answerOrigin);
    }

    public AnswerProvider getAnswerProvider() {
        return answerProvider;
    }

    public void resetAnswer(AnswerProvider.AnswerOrigin origin) {
        getAnswerProvider().resetAnswer(origin);
    }

    /**
     * Shorthand that flags the answer as changed and passes no origin.
     */
    public void notifyListeners() {
        notifyListeners(true, null);
    }

    public void notifyListeners(boolean answerChanged, AnswerProvider.AnswerOrigin answerOrigin) {
        // Revalidates first so listeners handling the event read the up-to-date error.
        setError(validate());
        notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
                .setAnswerChanged(answerChanged)
                .build(), answerOrigin);
    }

    /**
     * Filter changes are reported with the expert origin and without revalidating, since the
     * answer itself has not changed.
     */
    private void notifyFilterChanged() {
        notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
                .setFilterChanged(true)
                .build(), AnswerProvider.AnswerOrigin.EXPERT);
    }

    public void notifyError() {
        notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
                .setErrorMessageChanged(true)
                .build(), AnswerProvider.AnswerOrigin.EXPERT);
    }

    public boolean isControlled() {
        return controlled;
    }

    public void setIsControlled(boolean controlled) {
        this.controlled = controlled;
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Updates the hidden state, revalidates the question and notifies listeners.
     */
    public void setHidden(boolean hidden, AnswerProvider.AnswerOrigin origin) {
        // No event fires when the value is unchanged.
        if (mHidden != hidden) {
            mHidden = hidden;

            // The error state is captured before revalidating so the event can report whether the
            // error appeared or went away.
            boolean hasNoErrorBeforeChange = !getAnswerProvider().hasError();

            // validate() returns null for a hidden question, so hiding always clears any error.
            ValidationError error = validate();
            setError(error);

            // True when the had-error status flips. Example: no error before (true) and an error
            // now (error == null is false) gives true != false, so the flag is set.
            boolean errorMessageChanged = (hasNoErrorBeforeChange != (error == null));

            // A hidden question's validation exception is pulled out of the shared list and put
            // back when it is shown again; either way the error display changes, so the flag is
            // forced on.
            ValidationExceptionWrapper wrapper = getValidationExceptionWrapper();
            if (wrapper != null) {
                if (mHidden) {
                    removeValidationExceptionWrapper(wrapper);
                } else {
                    addValidationExceptionWrapper(wrapper);
                }
                errorMessageChanged = true;
            }
            // The last-modified origin comes from the caller, while the event itself always
            // carries the expert origin.
            getAnswerProvider().updateLastModified(origin);

            notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
                            .setHiddenChanged(true)
                            .setErrorMessageChanged(errorMessageChanged)
                            .build(), AnswerProvider.AnswerOrigin.EXPERT
            );
        }
    }

    public boolean isFormattedText() {
        return mFormattedText;
    }

    public boolean isCommentVisible() {
        return mCommentVisible;
    }

    public void setCommentVisible(boolean visible, AnswerProvider.AnswerOrigin origin) {
        // Unlike setHidden, this does not revalidate, and the event carries the caller's origin
        // instead of the expert origin.
        if (mCommentVisible != visible) {
            mCommentVisible = visible;
            getAnswerProvider().updateLastModified(origin);
            notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
                    .setAttributeChanged(true)
                    .build(), origin);
        }
    }

    public boolean isAnswered() {
        return getAnswerProvider().isAnswered();
    }

    public boolean hasCompatibleAnswer() {
        return answerProvider.hasCompatibleAnswer();
    }

    public boolean isReadonly() {
        // Since && binds tighter than ||, the question is read-only when its own flag is set, or
        // when its pages container is a row that does not allow editing.
        return mReadOnly || getPagesContainer() instanceof RowWrapper && !((RowWrapper) getPagesContainer()).canEdit();
    }

    public void setReadOnly(boolean readOnly, AnswerProvider.AnswerOrigin origin) {
        // Changing read-only does not revalidate; it only records the origin and fires an
        // attribute event.
        if (mReadOnly != readOnly) {
            mReadOnly = readOnly;
            getAnswerProvider().updateLastModified(origin);
            notifyAttributeChanged();
        }
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required, AnswerProvider.AnswerOrigin origin) {
        if (mRequired != required) {
            mRequired = required;
            // Revalidation is skipped only when an expert makes the question required, so an
            // expert-driven requirement shows no error yet. Clearing the requirement, or any
            // change from another origin, revalidates at once. Example: origin EXPERT with
            // required true skips; origin EXPERT with required false revalidates.
            if (origin != AnswerProvider.AnswerOrigin.EXPERT || !required) {
                setError(validate());
            }
            getAnswerProvider().updateLastModified(origin);
            notifyAttributeChanged();
        }
    }

    @Override
    @Deprecated
    public boolean hasRequiredQuestion() {
        // Questions do not answer this query; asking a question wrapper always throws.
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Attribute events always carry the expert origin and set no error-changed flag.
     */
    private void notifyAttributeChanged() {
        notifyEvent(new QuestionEvent.Builder(this, mParent.isDataRecordLoading())
                .setAttributeChanged(true)
                .build(), AnswerProvider.AnswerOrigin.EXPERT
        );
    }

    /**
     * A timestamp question that is not yet initialized is stamped with the current time, and an
     * already set timestamp is left alone. Other date-related questions are initialized from the
     * configured initial value source and the given device date.
     */
    public void updateDate(Date deviceDate) {
        if(QuestionType.TIMESTAMP.isType(getType())) {
            final DateTimeAnswerProvider answerProvider = (DateTimeAnswerProvider) getAnswerProvider();
            if (!answerProvider.isInitialized()) {
                answerProvider.setDate(new Date(), null);
            }
        }
        else if(QuestionType.isDateRelated(getType())) {
            ((DateTimeAnswerProvider) getAnswerProvider())
                    .initialize(mControlConfiguration.getInitialValueSource(), deviceDate);
        }
    }

    @Override
    public ValidationExceptionWrapper getValidationExceptionWrapper() {
        return getAnswerProvider().getValidationExceptionWrapper();
    }

    public void setValidationExceptionWrapper(ValidationExceptionWrapper validationExceptionWrapper) {
        getAnswerProvider().setValidationExceptionWrapper(validationExceptionWrapper);
    }

    public String getAnswer() {
        return answerProvider.getAnswer();
    }

    public void setAnswer(String answer, AnswerProvider.AnswerOrigin origin) {
        answerProvider.setAnswer(answer, origin);
    }

    /**
     * Only multi-select choice questions use the separator. Example: answers "a" and "b" with ", "
     * give "a, b", and an unanswered one gives null. Other types return the plain answer and
     * ignore the separator.
     */
    public String getAnswer(String separator) {
        if (QuestionType.isMultiSelectChoice(getType())) {
            MultipleChoiceAnswerProvider answerProvider =
                    (MultipleChoiceAnswerProvider) getAnswerProvider();

            return isAnswered() ? StringUtil.join(answerProvider.getAnswers(), separator) : null;
        }
        return getAnswer();
    }

    public void clearAnswer(AnswerProvider.AnswerOrigin origin) {
        // Date-related questions are cleared through the date-time provider's setDate(null),
        // because their answer is held as a date; other types take a null string answer.
        if (QuestionType.isDateRelated(getType())) {
            ((DateTimeAnswerProvider) answerProvider).setDate(null, origin);
        } else {
            setAnswer(null, origin);
        }
    }

    public String getCommentAnswer() {
        return mCommentAnswer;
    }

    public void setCommentAnswer(String commentAnswer) {
        // Fires only when the comment text changes; revalidating matters because a required,
        // visible comment with empty text is an error, and the event reports the answer as
        // unchanged.
        if (!Objects.equals(commentAnswer, mCommentAnswer)) {
            mCommentAnswer = commentAnswer;
            notifyListeners(false, null);
        }
    }

    public ValidationError getError() {
        return answerProvider.getError();
    }

    public void setError(ValidationError error) {
        answerProvider.setError(error);
    }

    public QuestionAnswer toQuestionAnswer() {
        return answerProvider.toQuestionAnswer();
    }

    private QuestionAnswer toUploadQuestionAnswer() {
        return answerProvider.toUploadQuestionAnswer();
    }

    public void loadAnswer(QuestionAnswer questionAnswer) throws FormLoadException {
        // A null answer is a no-op, so the default or current answer stays in place; a load
        // failure is logged and then rethrown unchanged.
        if (questionAnswer != null) {
            try {
                answerProvider.fromQuestionAnswer(questionAnswer);
            } catch (FormLoadException ex) {
                LogUtils.log(QuestionWrapper.class, Level.INFO, "Failed to load answer", ex);
                throw ex;
            }
        }
    }

    /**
     * Requests answer provider to return QuestionAnswer object for submitting to the server.
     *
     * @param format data record format
     * @return QuestionAnswer
     */
    QuestionAnswer createDataRecordAnswer(DataRecordMetadata.DataRecordFormat format) {
        // Only drafts revalidate before export, so the stored error matches the saved answer.
        if (format == DataRecordMetadata.DataRecordFormat.DRAFT) {
            setError(validate());
        }
        // Upload and incomplete records use the provider's upload form; every other format,
        // including draft, uses the regular form.
        QuestionAnswer answer = format == DataRecordMetadata.DataRecordFormat.UPLOAD || format == DataRecordMetadata.DataRecordFormat.INCOMPLETE
                ? toUploadQuestionAnswer() : toQuestionAnswer();

        if (format == DataRecordMetadata.DataRecordFormat.UPLOAD || format == DataRecordMetadata.DataRecordFormat.INCOMPLETE) {
            // The denied-permission message is added only when the question is unanswered and has
            // no error message already, and it marks the view state as an error.
            String permission = answerProvider.getDeniedPermission();
            if (!LangUtils.isEmpty(permission) && !isAnswered() && answer.getErrorMessage() == null) {
                answer.setErrorMessage(PermissionUtils.getPermissionDisabledText(permission));
                answer.getViewState().setError(true);
            }

            // A hidden question's answers are exported without exceptions, since hidden questions
            // are never validated.
            if (isHidden() && answer.getAnswersMetadata() != null) {
                for (AnswerMetadata metadata : answer.getAnswersMetadata()) {
                    metadata.setException(null);
                }
            }
        }
        return answer;
    }

    public boolean isDoublePrecision() {
        // Decided from the raw precision string of the data configuration.
        return QuestionUtils.isDoublePrecision(getPrecision());
    }

    /**
     * A DATE question also has HOUR_OF_DAY and MINUTE cleared, so only the calendar day is
     * compared. Every type has seconds and milliseconds cleared.
     */
    private void removePrecision(Calendar calendar) {
        if (QuestionType.DATE.isType(getType())) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        // Example: 14:37:52.123 becomes 14:37:00.000 for most types and 00:00:00.000 for a DATE
        // question, so equality and ordering ignore those fields.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public boolean hasInputType() {
        // True only when the keyboard type is neither null nor empty.
        return !LangUtils.isEmpty(getInputType());
    }

    public boolean hasTextboxOptionSelected() {
        // Only the single- and multi-choice providers can have an "other" selection; both need
        // select data that allows another response and the provider's own isOtherSelected to be
        // true.
        if (answerProvider instanceof ExclusiveChoiceAnswerProvider) {
            return hasTextboxOption() && ((ExclusiveChoiceAnswerProvider) answerProvider).isOtherSelected();
        }
        if (answerProvider instanceof MultipleChoiceAnswerProvider) {
            return hasTextboxOption() && ((MultipleChoiceAnswerProvider) answerProvider).isOtherSelected();
        }
        return false;
    }

    public boolean containsCollapsibleQuestion() {
        // True as soon as any button group option allows comments; every other type returns false.
        if (QuestionType.BUTTONGROUP.isType(getType())) {
            for (ButtonGroupOption option : getControlConfiguration().getOptions()) {
                if (option.getAllowComments()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFilterApplied(Filter filter, String newFilterText) {
        // Requires a lookup provider; for any other provider the cast throws ClassCastException.
        String filterText = ((LookupAnswerProvider) answerProvider).getLookupMetadata().getFilterText(filter);
        // Two null texts count as the same filter, one null and one set count as different, and
        // case-insensitive filters compare lower-cased copies.
        if (filterText == null && newFilterText == null) {
            return true;
        }

        if (filterText == null || newFilterText == null) {
            return false;
        }

        return filter.getCaseInsensitive()
                ? filterText.toLowerCase().equals(newFilterText.toLowerCase())
                : filterText.equals(newFilterText);
    }

    public void applyFilter(Filter filter, String newFilterText) {
        ((LookupAnswerProvider) getAnswerProvider()).getLookupMetadata().updateFilterText(filter, newFilterText);
        notifyFilterChanged();
    }

    public boolean containsPageSkip() {
        // False for every provider other than the exclusive choice one.
        return getAnswerProvider() instanceof ExclusiveChoiceAnswerProvider
                && ((ExclusiveChoiceAnswerProvider) getAnswerProvider()).containsPageSkip();
    }

    /**
     * Button groups take the first option that has an initial value and that the provider accepts.
     * Other choice questions collect every such option. Any other provider takes the control
     * configuration's initial value. Currency data is formatted in every branch.
     */
    private void initDefaultAnswer(AnswerProvider.AnswerOrigin origin) {
        String answer = null;

        if (answerProvider instanceof ChoiceAnswerProvider) {
            ChoiceAnswerProvider choiceAnswerProvider = (ChoiceAnswerProvider) answerProvider;

            if (QuestionType.BUTTONGROUP.isType(getType())) {
                for (ButtonGroupOption option : mControlConfiguration.getOptions()) {
                    if (option.getInitialValue() && choiceAnswerProvider.contains(option.getValue())) {
                        answer = QuestionDataType.CURRENCY.isType(getDataType())
                                ? NumberUtils.formatCurrencyNumber(option.getValue())
                                : option.getValue();
                        break;
                    }
                }
            } else {
                SelectData selectData = mControlConfiguration.getSelectData();

                if (selectData != null && selectData.getValues() != null) {
                    List<String> defaultAnswers = new ArrayList<>();

                    // An explicit iterator is used so the loop can tell when it has reached the
                    // last option.
                    for (Iterator<SelectOption> iterator = selectData.getValues().iterator(); iterator.hasNext(); ) {
                        Option option = iterator.next();
                        // When another response is allowed, the last option is the free-text
                        // "other" entry and is never a default. Example: values A, B, Other with
                        // other allowed gives A and B only.
                        if (!iterator.hasNext() && selectData.getAllowOtherResponse() != null && selectData.getAllowOtherResponse()) {
                            break; // Skip "other" option
                        }

                        String value = option.getValue();
                        if (option.getInitialValue() && choiceAnswerProvider.contains(value)) {
                            value = QuestionDataType.CURRENCY.isType(getDataType()) ? NumberUtils.formatCurrencyNumber(value) : value;
                            defaultAnswers.add(value);
                        }
                    }
                    // Several defaults become one newline-separated answer. Example: A and C
                    // marked initial give "A\nC".
                    answer = StringUtil.join(defaultAnswers, "\n");
                }
            }
        } else {
            answer = mControlConfiguration.getInitialValue();
            if (answer != null && QuestionDataType.CURRENCY.isType(getDataType())) {
                answer = NumberUtils.formatCurrencyNumber(answer);
            }
        }

        // A null or empty result is normalized to null, so no default is applied.
        answer = LangUtils.isEmpty(answer) ? null : answer;

        // The default is always stored, even when null, so a later reset with no default clears
        // the answer.
        answerProvider.setDefaultAnswer(answer);

        // Only a real default is applied as the current answer, tagged with the given origin.
        if (answer != null) {
            answerProvider.resetAnswer(origin);
        }
    }

    /**
     * Checks run in a fixed order and the first failure is returned; null means valid. After the
     * hidden, required and comment checks come the lookup, choice, slider and calculation checks,
     * which can end validation early. Content checks then run only on a non-empty answer.
     */
    public ValidationError validate() {
        String answer = getAnswer();
        AnswerProvider answerProvider = getAnswerProvider();
        // If question is hidden, there is no need to validate it
        if (isHidden()) return null;

        // If question is required and answer is null; then return error
        if (isRequired()) {
            if (!answerProvider.isAnswered()) {
                return new ValidationError(Constants.getString(R.string.QuestionRequiredMessage), ValidationError.ValidationErrorType.INVALID_VALUE);
            }
            // A required multi-select with "other" selected but no other text counts as
            // unanswered.
            if (QuestionType.isMultiSelectChoice(getType()) && ((MultipleChoiceAnswerProvider) answerProvider).isOtherSelected() && LangUtils.isEmpty(((MultipleChoiceAnswerProvider) answerProvider).getOther())) {
                return new ValidationError(Constants.getString(R.string.QuestionRequiredMessage), ValidationError.ValidationErrorType.INVALID_VALUE);
            }
        }

        // A required comment is enforced only while the comment is visible.
        if (hasComment() && getComment().getRequired() && isCommentVisible() && LangUtils.isEmpty(getCommentAnswer())) {
            return new ValidationError(Constants.getString(R.string.CommentRequiredMessage), ValidationError.ValidationErrorType.COMMENT_ERROR);
        }

        // The lookup multi-select block returns null as soon as the provider finds no data-type
        // problem, which skips every content check below for these questions.
        if (QuestionType.isLookupMultiSelect(getType())) {
            LookupMultiSelectAnswerProvider provider = (LookupMultiSelectAnswerProvider) getAnswerProvider();
            // For email data, each selected value is checked against the configured expression and
            // the configured error message is used.
            if (QuestionDataType.EMAIL.isType(this) && !provider.validateEmails(dataConfiguration.getRegularExpression())) {
                return new ValidationError(dataConfiguration.getRegularExpressionErrorMessage(), ValidationError.ValidationErrorType.INVALID_DATA_TYPE);
            }
            if (provider.containsEmptyAnswer()) {
                return new ValidationError(Constants.getString(R.string.QuestionEmptyLookupItemMessage),
                        ValidationError.ValidationErrorType.EMPTY_LOOKUP_ANSWER);
            }
            ValidationError.ValidationErrorType errorType = provider.validateDataTypes();
            if (errorType == null) {
                return null;
            }
            if (errorType == ValidationError.ValidationErrorType.INVALID_DATA_TYPE) {
                return new ValidationError(Constants.getString(R.string.QuestionInvalidDatatype), errorType);
            }
            if (errorType == ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE) {
                LogUtils.log(QuestionWrapper.class, Level.WARN, String.format(
                        "Cannot convert answer '%s' during lookup multi-select validation", answer));
                return new ValidationError(Constants.getString(R.string.QuestionInvalidDatatype), errorType);
            }
        }

        // A single-select lookup whose selected item is empty fails with the same empty-lookup
        // error as the multi-select case.
        if (QuestionType.isLookupSingleSelect(getType()) && ((LookupSingleSelectAnswerProvider) getAnswerProvider()).isAnswerEmpty()) {
            return new ValidationError(Constants.getString(R.string.QuestionEmptyLookupItemMessage),
                    ValidationError.ValidationErrorType.EMPTY_LOOKUP_ANSWER);
        }

        if (QuestionType.isMultipleChoice(getType())) {
            // A choice question with no "other" text option selected needs no further checks;
            // otherwise the "other" text replaces the answer for the checks that follow.
            if (!hasTextboxOptionSelected()) {
                return null;
            }

            answer = ((ChoiceAnswerProvider) getAnswerProvider()).getOther();

            if ((QuestionType.DROPDOWN.isType(getType()) || QuestionType.RADIOBUTTON.isType(getType()))
                    && QuestionDataType.EMAIL.isType(this) && answer != null) {
                // Dropdowns and radio buttons with email data accept only one address in the
                // "other" text; a split that yields more than one part fails.
                if (ValidationUtils.splitEmails(answer).length > 1) {
                    return new ValidationError(Constants.getString(R.string.QuestionInvalidEmailCountMessage),
                            ValidationError.ValidationErrorType.INVALID_VALUE);
                }
            }
        }

        // Sliders are exempt from all content checks.
        if (QuestionType.isSlider(getType())) {
            return null;
        }

        if (QuestionType.CALCULATION.isType(getType())) {
            // A calculation error reported by the provider becomes a validation error; if there is
            // none, the calculated answer goes on to the content checks.
            String error = answerProvider.getCalculationError();
            if (error != null) {
                return new ValidationError(error, ValidationError.ValidationErrorType.INVALID_VALUE);
            }
        }

        // Perform min and max validation if there is an answer
        if (!LangUtils.isEmpty(answer)) {

            // The duration is parsed using the configured precision. An unparseable answer is set
            // to Long.MAX_VALUE, so it fails any configured maximum. The log hides the answer text
            // when isInMemory() is true.
            if (QuestionDataType.DURATION.isType(this)) {
                DurationUtils.Precision precision = DurationUtils.getPrecision(getPrecision());
                long duration;
                try {
                    duration = DurationUtils.convertToLong(precision, answer);
                } catch (NumberFormatException e) {
                    duration = Long.MAX_VALUE;
                    LogUtils.log(QuestionWrapper.class, Level.ERROR, "Failed to parse duration answer: " + (isInMemory() ? "<Value is hidden>" : answer));
                }
                // A missing minimum defaults to 0, so any negative parsed duration fails the
                // minimum check.
                long minMillis = getMinValue() != null ? getMinValue().longValue() : 0;
                if (duration < minMillis) {
                    return new ValidationError(Constants.getString(R.string.QuestionInvalidMinRangeMessage, DurationUtils.convertToString(precision, minMillis)), ValidationError.ValidationErrorType.INVALID_VALUE);
                }
                if (getMaxValue() != null && duration > getMaxValue().longValue()) {
                    return new ValidationError(Constants.getString(R.string.QuestionInvalidMaxRangeMessage, DurationUtils.convertToString(precision, getMaxValue().longValue())), ValidationError.ValidationErrorType.INVALID_VALUE);
                }
            }

            // Remove grouping separators before numeric validation
            if (QuestionType.CALCULATION.isType(getType()) || QuestionDataType.DECIMAL.isType(this)) {
                // Grouping separators are removed before the regex and numeric parsing below, so a
                // grouped decimal or calculated number is not rejected for them.
                answer = NumberUtils.scrubGroupingSeparator(answer);
            }

            // Validate attachments limit
            if (QuestionType.isFileBased(getType())) {
                // Example: a limit of 3 with 5 attachments fails, with the message given 3 and the
                // excess of 2.
                int totalAttachments = ((AttachmentAnswerProvider) answerProvider).getAttachments().size();
                // getMaxAttachmentLimit defaults to 1 when no maximum is configured.
                int limit = getMaxAttachmentLimit();
                if (totalAttachments > limit) {
                    return new ValidationError(
                            Constants.getString(
                                    R.string.CaptureAttachmentLimitReached, limit, totalAttachments - limit),
                            ValidationError.ValidationErrorType.INVALID_VALUE);
                }
            }

            // Validate against the configured regular expression
            String regex = dataConfiguration.getRegularExpression();
            // Pattern.matches needs the whole text to match. Email answers are split into
            // addresses and each trimmed address must match. Other answers must match as a whole,
            // and a failure is typed as invalid data for URL and phone data or as an invalid value
            // otherwise.
            if (!LangUtils.isEmpty(regex)) {
                if (QuestionDataType.EMAIL.isType(this)) {
                    for (String email : ValidationUtils.splitEmails(answer)) {
                        if (!Pattern.matches(regex, email.trim())) {
                            return new ValidationError(
                                    dataConfiguration.getRegularExpressionErrorMessage(),
                                    ValidationError.ValidationErrorType.INVALID_DATA_TYPE
                            );
                        }
                    }
                } else if (!Pattern.matches(regex, answer)) {
                    ValidationError.ValidationErrorType type = QuestionDataType.URL.isType(this)
                            || QuestionDataType.PHONE.isType(this)
                            ? ValidationError.ValidationErrorType.INVALID_DATA_TYPE
                            : ValidationError.ValidationErrorType.INVALID_VALUE;

                    return new ValidationError(dataConfiguration.getRegularExpressionErrorMessage(), type);
                }
            }

            // Any runtime failure inside these checks, such as a parse error, turns into the
            // generic invalid message instead of propagating.
            try {
                if (QuestionDataType.INTEGER.isType(this)) {
                    // Parsed long values are compared with the Double bounds using double
                    // comparison. Example: a minimum of 10 and answer "7" fails, with the message
                    // formatted with 10.
                    if (ValidationUtils.isLong(answer)) {
                        // Check min range
                        if (getMinValue() != null && Long.parseLong(answer) < getMinValue()) {
                            String minRangeMessage = Constants.getString(R.string.QuestionInvalidMinRangeMessage);
                            return new ValidationError(String.format(minRangeMessage, getMinValue().longValue()), ValidationError.ValidationErrorType.INVALID_VALUE);
                        }
                        // Check max range
                        if (getMaxValue() != null && Long.parseLong(answer) > getMaxValue()) {
                            String maxRangeMessage = Constants.getString(R.string.QuestionInvalidMaxRangeMessage);
                            return new ValidationError(String.format(maxRangeMessage, getMaxValue().longValue()), ValidationError.ValidationErrorType.INVALID_VALUE);
                        }
                    } else {
                        // Text that is not a valid long gets a different message depending on
                        // isAllNumeric: the larger-number message when it accepts the text, the
                        // plain integer message otherwise.
                        if (ValidationUtils.isAllNumeric(answer)) {
                            LogUtils.log(QuestionWrapper.class, Level.TRACE, String.format("Cannot convert numeric answer '%s' to integer", answer));
                            return new ValidationError(
                                    Constants.getString(R.string.QuestionInvalidIntegerLargerAnswer),
                                    ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE);
                        } else {
                            LogUtils.log(QuestionWrapper.class, Level.TRACE,
                                    String.format("Cannot convert non-numeric answer '%s' to integer",
                                            answer));
                            return new ValidationError(
                                    Constants.getString(R.string.QuestionInvalidIntegerAnswer),
                                    ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE);
                        }
                    }
                } else if (QuestionDataType.DECIMAL.isType(this) || QuestionDataType.CURRENCY.isType(this)) {
                    // Decimal and currency answers share these checks; the bounds are compared as
                    // doubles.
                    if (ValidationUtils.isDecimal(answer)) {
                        // Check min range
                        if (getMinValue() != null && Double.parseDouble(answer) < getMinValue()) {
                            String minRangeMessage = Constants.getString(R.string.QuestionInvalidMinRangeMessage);
                            return new ValidationError(String.format(minRangeMessage, this.getMinValue()), ValidationError.ValidationErrorType.INVALID_VALUE);
                        }
                        // Check max range
                        if (getMaxValue() != null && Double.parseDouble(answer) > getMaxValue()) {
                            String maxRangeMessage = Constants.getString(R.string.QuestionInvalidMaxRangeMessage);
                            return new ValidationError(String.format(maxRangeMessage, this.getMaxValue()), ValidationError.ValidationErrorType.INVALID_VALUE);
                        }
                        // Check min decimal
                        if (getMinDecimalPlaces() > 0) {
                            int index = answer.indexOf(NumberUtils.getDecimalSeparator());
                            if (index == -1 || answer.substring(index + 1).length() < getMinDecimalPlaces()) {
                                String minRangeMessage = Constants.getString(R.string.QuestionInvalidMinDecimalMessage);
                                return new ValidationError(String.format(minRangeMessage, getMinDecimalPlaces()), ValidationError.ValidationErrorType.INVALID_VALUE);
                            }
                        }
                    } else {
                        LogUtils.log(QuestionWrapper.class, Level.TRACE, String.format("Cannot convert non-numeric answer '%s' to decimal", answer));
                        return new ValidationError(
                                Constants.getString(R.string.QuestionInvalidDecimalAnswer),
                                ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE);
                    }
                } else if (QuestionDataType.TIMESTAMP.isType(this) || QuestionDataType.DATE.isType(this)) {
                    // Remove seconds and milliseconds before range validation
                    Calendar currentDate = Calendar.getInstance();
                    // Range checks use the provider's stored date, not the answer text.
                    currentDate.setTime(((DateTimeAnswerProvider) getAnswerProvider()).getDate());
                    removePrecision(currentDate);

                    // For a DATE question, the answer and yesterday are both cut to midnight, so
                    // today's date is later than yesterday and fails "in past". Date-time and
                    // duration-timestamp questions are compared with the current time instead.
                    if (RANGE_PAST.equals(getRangeValidation())) {
                        Calendar yesterday = QuestionType.DATETIME.isType(getType()) || QuestionType.DURATION_TIMESTAMP.isType(getType())
                                ? Calendar.getInstance()
                                : DateTimeUtil.getYesterdaysDate();
                        removePrecision(yesterday);

                        if (currentDate.getTime().after(yesterday.getTime())) {
                            String message = Constants.getString(R.string.QuestionInvalidInPast);
                            return new ValidationError(message, ValidationError.ValidationErrorType.INVALID_VALUE);
                        }
                    } else if (RANGE_FUTURE.equals(getRangeValidation())) {
                        // The mirror of the past check: for a DATE question, today's date is
                        // earlier than tomorrow at midnight and fails "in future".
                        Calendar tomorrow = QuestionType.DATETIME.isType(getType()) || QuestionType.DURATION_TIMESTAMP.isType(getType())
                                ? Calendar.getInstance()
                                : DateTimeUtil.getTomorrowsDate();
                        removePrecision(tomorrow);

                        if (currentDate.getTime().before(tomorrow.getTime())) {
                            String message = Constants.getString(R.string.QuestionInvalidInFuture);
                            return new ValidationError(message, ValidationError.ValidationErrorType.INVALID_VALUE);
                        }
                    }
                } else if (QuestionType.isFileBased(getType())) {
                    // Each attachment must still exist; the first missing one fails validation.
                    List<Attachment> attachments = ((AttachmentAnswerProvider) answerProvider).getAttachments();
                    for (int i = 0; i < attachments.size(); i++) {
                        if (!attachments.get(i).exists()) {
                            String message = Constants.getString(R.string.QuestionInvalidAttachmentFile);
                            return new ValidationError(message, ValidationError.ValidationErrorType.INVALID_VALUE);
                        }
                    }
                } else if (QuestionDataType.PHONE.isType(this) && !ValidationUtils.isPhone(answer)) {
                    String message = Constants.getString(R.string.QuestionInvalidPhone);
                    return new ValidationError(message, ValidationError.ValidationErrorType.INVALID_VALUE);
                } else if (QuestionDataType.URL.isType(this) && answer.contains(" ")) {
                    // URL answers must not contain spaces
                    String message = Constants.getString(R.string.QuestionInvalidUrl);
                    return new ValidationError(message, ValidationError.ValidationErrorType.INVALID_DATA_TYPE);
                }

                // Runs for router data after the chain above. Each non-static index mapping item
                // with an end index needs an answer longer than that index. Example: end index 4
                // needs at least 5 characters, so "abcd" fails and the message shows 5.
                if (QuestionDataType.ROUTER.isType(this)) {
                    if (getDataConfiguration().getMapping() instanceof IndexMapping) {
                        IndexMapping indexMapping = (IndexMapping) getDataConfiguration().getMapping();
                        for (IndexMappingItem indexMappingItem : indexMapping.getMappings()) {
                            Integer endIndex = indexMappingItem.getEndIndex();
                            if (!isStaticMappingItem(indexMappingItem) && endIndex != null && answer.length() <= endIndex) {
                                return new ValidationError(Constants.getString(R.string.validation_index_mapping_char_count, endIndex + 1), ValidationError.ValidationErrorType.INVALID_VALUE);
                            }
                        }
                    }
                }
                // Validate if the answer can be converted to proper data type
                try {
                    // Last check: the answer must convert to its JSON data type. Any exception,
                    // checked ones included, becomes an incompatible data type error.
                    JsonDataUtils.convertToJSONAnswer(this, answer);
                } catch (Exception e) {
                    LogUtils.log(QuestionWrapper.class, Level.WARN, String.format("Cannot convert answer '%s' during validation", answer), e);
                    return new ValidationError(Constants.getString(R.string.QuestionInvalidDatatype),
                            ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE);
                }
            } catch (RuntimeException e) {
                LogUtils.log(QuestionWrapper.class, Level.ERROR, "Unexpected exception during validation for answer: " + answer, e);
                return new ValidationError(Constants.getString(R.string.QuestionInvalidMessage),
                        ValidationError.ValidationErrorType.INCOMPATIBLE_DATA_TYPE);
            }
        }

        return null;
    }

    /**
     * Revalidates and stores the result on the provider, without firing any event.
     */
    public ValidationError validateAndNotify() {
        ValidationError error = validate();
        setError(error);
        return error;
    }

    @Override
    public QuestionWrapper getNextQuestion(QuestionWrapper currentQuestion) {
        // Navigation is left entirely to the parent wrapper.
        return mParent.getNextQuestion(currentQuestion);
    }

    public Question getQuestion() {
        return mQuestion;
    }

    public String getPrecision() {
        return dataConfiguration.getPrecision();
    }

    public String getAttachmentButtonLabel() {
        return mControlConfiguration.getAttachmentButtonText();
    }

    public String getInputType() {
        return mControlConfiguration.getKeyboardType();
    }

    public int getMaxAttachmentLimit() {
        // A missing setting means one attachment; the value is parsed as an int each call, so
        // non-numeric text throws NumberFormatException.
        return mControlConfiguration.getMaxAttachments() == null ? 1 : Integer.parseInt(mControlConfiguration.getMaxAttachments());
    }

    public boolean hasTextboxOption() {
        SelectData selectData = mControlConfiguration.getSelectData();
        // Boolean.TRUE.equals treats a null flag as false.
        return selectData != null && Boolean.TRUE.equals(selectData.getAllowOtherResponse());
    }

    public Double getMaxValue() {
        return dataConfiguration.getMaxValue();
    }

    public Double getMinValue() {
        return dataConfiguration.getMinValue();
    }

    public String getRangeValidation() {
        return dataConfiguration.getRangeValidation();
    }

    public String getDefaultCurrency() {
        return dataConfiguration.getDefaultCurrency();
    }

    public int getMinDecimalPlaces() {
        // -1 stands for "not configured"; validate skips the decimal-place check for any value not
        // above 0.
        return dataConfiguration.getMinDecimalPlaces() != null ? Integer.parseInt(dataConfiguration.getMinDecimalPlaces()) : -1;
    }

    public int getMaxDecimalPlaces() {
        return dataConfiguration.getMaxDecimalPlaces() != null ? Integer.parseInt(dataConfiguration.getMaxDecimalPlaces()) : -1;
    }

    public boolean providesLink() {
        return dataConfiguration.getProvideLink();
    }

    public boolean providesDialLink() {
        return dataConfiguration.getProvideDialLink();
    }

    public boolean providesSmsLink() {
        return dataConfiguration.getProvideSmsLink();
    }

    public boolean linkExternal() {
        return dataConfiguration.getLinkExternal();
    }

    public String getAudioQuality() {
        // Never returns null; a missing setting gives an empty string.
        if (mControlConfiguration.getAudioQuality() != null) {
            return mControlConfiguration.getAudioQuality();
        }
        return "";
    }

    public String getId() {
        return mQuestion.getIdentifier();
    }

    public String getLabel() {
        return mQuestion.getLabel();
    }

    public String getQuestionText() {
        return mQuestion.getQuestionText();
    }

    public String getType() {
        // Returns the effective type settled in the constructor, which may differ from the control
        // configuration's type.
        return type;
    }

    public void setType(String type) {
        // Changing the type later does not replace the answer provider chosen at construction.
        this.type = type;
    }

    public boolean isRequireNewPicture() {
        return mControlConfiguration.getRequireNewPicture();
    }

    public String getDataType() {
        return dataConfiguration.getType();
    }

    public DataConfiguration getDataConfiguration() {
        return dataConfiguration;
    }

    public ControlConfiguration getControlConfiguration() {
        return mControlConfiguration;
    }

    public HelpType getHelpType() {
        return mHelpType;
    }

    public boolean hasComment() {
        return getQuestion().getComment() != null;
    }

    public Comment getComment() {
        return getQuestion().getComment();
    }

    /**
     * Package-private so only wrappers in this package register dependencies.
     */
    void addExpertDependency(FormExpert<? extends AbstractWrapper> expert) {
        mExpertDependencies.add(expert);
    }

    void removeExpertDependency(FormExpert<? extends AbstractWrapper> expert) {
        mExpertDependencies.remove(expert);
    }

    /**
     * Ignored wrappers skip all record updates, but experts still run at the end. Otherwise, in
     * order: the record's last-modified time is set, record listeners get the event, the form
     * listener hears about error changes, file-based questions refresh the record's total file
     * size, and footer answers are refreshed on a parent repeat or template section.
     */
    void notifyEvent(QuestionEvent event, AnswerProvider.AnswerOrigin answerOrigin) {
        if (!isIgnored()) {
            DataRecordWrapper dataRecordWrapper = getDataRecordWrapper();
            dataRecordWrapper.setLastModified(new Date());

            dataRecordWrapper.notifyListeners(event);

            if (event.isErrorMessageChanged() && dataRecordWrapper.getFormListener() != null) {
                dataRecordWrapper.getFormListener().onErrorChanged();
            }

            if (QuestionType.isFileBased(getType())) {
                dataRecordWrapper.onTotalFileSizeChanged();
            }

            if (getPagesContainer() instanceof RowWrapper) {
                ((RowWrapper) getPagesContainer()).getParent().updateFooterAnswers();
            }

            if (getParent() instanceof TemplateSectionWrapper) {
                ((TemplateSectionWrapper) getParent()).updateFooterAnswers();
            }
        }
        // Runs for every event, ignored wrapper or not, with the origin the caller passed in.
        new ExpertExecutor().executeExperts(this, answerOrigin);
    }

    /**
     * Since && binds tighter than ||, the final expression is (load condition && dispatch
     * condition) || not an additional-answers or additional-repeat-row expert. So any other expert
     * always runs unless the early return fires. Those two expert types run only when the record
     * is not loading, a forced or needed run is flagged, or the expert is a filter lookup, button
     * group or recap expert, and, during dispatched loading, only when the origin is not the data
     * record.
     */
    public boolean runExpert(FormExpert<? extends AbstractWrapper> expert, AnswerProvider.AnswerOrigin answerOrigin) {
        DataRecordWrapper recordWrapper = getDataRecordWrapper();

        // While a dispatched record is loading for editing and its submitted protocol version
        // compares at or above "5.14", no expert runs at all.
        if (getDataRecordWrapper().isDispatchedLoading() && recordWrapper.isEditRequested() &&
                VersionUtils.compare(recordWrapper.getDataRecordMetadata().getSubmittedProtocolVersion(), "5.14") >= 0) {
            return false;
        }

        //Check data record is being loaded
        return (recordWrapper.mForceExecuteExperts || !recordWrapper.isDataRecordLoading() ||
                recordWrapper.needRunExperts() ||
                expert instanceof FilterLookupQuestionExpert ||
                expert instanceof FilterLookupMultiSelectQuestionExpert ||
                expert instanceof ButtonGroupQuestionExpert ||
                expert instanceof RecapQuestionExpert) &&
                (!getDataRecordWrapper().isDispatchedLoading() || answerOrigin != AnswerProvider.AnswerOrigin.DATA_RECORD)
                // Experts other than additional answers and additional repeat rows always run
                || !(expert instanceof AdditionalAnswersExpert ||
                        expert instanceof AdditionalRepeatRowExpert);
    }

    @Override
    public void markWrappersDirty() {
        // This wrapper is marked dirty before the loop, so a dependency chain leading back to it
        // stops at the isDirty check.
        setDirty(true);
        List<FormExpert<? extends AbstractWrapper>> experts = getExpertDependencies();
        for (FormExpert<? extends AbstractWrapper> expert : experts) {
            AbstractWrapper wrapper = expert.getTargetWrapper();
            // Only ignored targets that are not yet dirty are marked, recursively through their
            // own dependencies; the wrapper itself is skipped.
            if (this != wrapper && !wrapper.isDirty() && wrapper.isIgnored()) {
                wrapper.markWrappersDirty();
            }
        }
    }

    @Override
    public String toString() {
        // Shows the question text and order, not the identifier.
        return String.format("[QuestionWrapper: %s, order: %s]", getQuestionText(), mOrder);
    }
}
