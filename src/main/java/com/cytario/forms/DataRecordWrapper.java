/*
 * Wraps a form definition and, optionally, a saved data record as the root of a tree of page,
 * section and question wrappers, and turns that tree back into a data record for saving. The
 * constructor builds the pages in view order, creates experts, restores stored answers and rows,
 * and then picks the visible pages. Later edits flow back up through attachment registration,
 * which keeps a running file size checked against the form's limit, and through listener
 * notification for page, section, question and form-error events. Loading flags mark when answers
 * come from a stored record or from URI parameters rather than from the user.
 */
package com.cytario.forms;

import android.net.Uri;

import com.icf.icfsightline.R;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModelKt;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.api.models.datarecords.GeoStampAnswer;
import com.cytario.prontoforms.api.models.datarecords.Page;
import com.cytario.prontoforms.api.models.datarecords.Row;
import com.cytario.prontoforms.api.models.datarecords.Section;
import com.cytario.prontoforms.api.models.datarecords.UpdateInfo;
import com.cytario.prontoforms.api.models.formdefinitions.FormModel;
import com.cytario.prontoforms.api.models.formdefinitions.FormModelKt;
import com.cytario.prontoforms.api.models.formdefinitions.PagesItem;
import com.cytario.prontoforms.api.models.formdefinitions.Question;
import com.cytario.prontoforms.api.models.formdefinitions.TeamworkKt;
import com.cytario.prontoforms.api.models.formdefinitions.Trigger;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionCategory;
import com.cytario.prontoforms.api.models.formdefinitions.View;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.form.GeoAnswerProvider;
import com.cytario.prontoforms.form.PageEvent;
import com.cytario.prontoforms.form.QuestionEvent;
import com.cytario.prontoforms.form.SectionEvent;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.URLUtils;
import com.cytario.prontoforms.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.slf4j.event.Level;

/**
 * Root container of the form tree; it acts as its own data record wrapper, has no parent path and
 * is always treated as viewed and never ignored.
 */
public class DataRecordWrapper extends PagesContainer<AbstractWrapper> {
    private final String mUserId;
    private FormModel mFormModel;

    private DataRecordMetadata mDataRecordMetadata;

    /**
     * Listeners for page, section and question events; a set, so registering the same listener
     * twice delivers each event to it once.
     */
    private Set<FormEventListener> mFormEventListeners = new HashSet<>();
    private Set<String> mOpenFormItemIds = new HashSet<>();

    private final Date mLastModified;
    private boolean mHasUserChanges;
    private boolean mSavingInProgress;
    private boolean mDataRecordLoading;
    private boolean mInterAppParamsLoading;
    private int mAttachmentSizeLimit;
    private boolean mHasGeoRelatedQuestion;
    /**
     * Attachment questions registered through addAttachmentQuestion; their non-ignored answers
     * make up the total file size.
     */
    private final ArrayList<QuestionWrapper> mAttachmentQuestions = new ArrayList<>();
    private FormListener mFormListener;
    /**
     * Form-level errors keyed by id, so setting an id again replaces its earlier error instead of
     * adding another.
     */
    private final Map<String, PresentableError> errors = new HashMap<>();
    private UpdateInfo mInitialOpen;
    /**
     * Set when the stored record's client version compares below 7.1.2.
     */
    boolean mForceExecuteExperts;
    private GeoAnswerProvider mGeoAnswer;
    private boolean mLocationSettingsChecked;
    /**
     * Key under which the attachment size limit error is stored and cleared.
     */
    static final private String sizeExceedErrorId = "sizeexceed";
    static final private int kilobyte = 1024;

    /**
     * Steps run in a fixed order: pages must exist before experts are created, and experts before
     * stored answers are loaded. For a new form mDataRecordMetadata is still null when experts are
     * created, so needRunExperts returns true. An in-memory form holding an unsupported question
     * fails here with that question's label.
     */
    public DataRecordWrapper(FormModel model, DataRecord dataRecord, String userId) throws QuestionNotFoundException, FormLoadException {
        super(null, 0);
        mFormModel = model;
        mUserId = userId;

        if (dataRecord != null) {
            mDataRecordMetadata = dataRecord.getMetadata();
            // A negative comparison means the stored record was written by a client older than the
            // version shown, which forces experts to run.
            mForceExecuteExperts = VersionUtils.compare(dataRecord.getMetadata().getClientVersionName(), "7.1.2") < 0;
        }

        if (isInMemory()) {
            final Question question = FormModelKt.firstUnsupportedInMemoryQuestion(model);
            if (question != null) {
                final String message = Constants.getString(R.string.DefaultQuestionNotSupportedText);
                throw new FormLoadException(message, null, question.getLabel());
            }
        }

        // Geo stamping gets its own answer provider, which createDataRecord later writes into the
        // record; a form that only contains geo questions just sets the flag.
        if (model.getGeoStampEnabled() != null && model.getGeoStampEnabled()) {
            mGeoAnswer = new GeoAnswerProvider(null);
            mHasGeoRelatedQuestion = true;
        } else if (FormModelKt.containsGeoQuestion(model)) {
            mHasGeoRelatedQuestion = true;
        }

        /** Initialize the attachment size limit in Bytes from the data record limit (KB). */
        mAttachmentSizeLimit = Integer.parseInt(model.getMaxDrSizeInKb()) * 1024;

        // Only the first view of the form model is used to build pages.
        View view = model.getViews().get(0);

        mLastModified = new Date();

        for (PagesItem needleItem : view.getPages()) {
            // Each page is given its position as the current list size, so indexes follow view
            // order from 0; pages built for a stored record are marked as coming from that record.
            PageWrapper page = new PageWrapper(this, needleItem.getPage(), mPages.size(), mDataRecordMetadata != null ? AnswerProvider.AnswerOrigin.DATA_RECORD : null);
            mPages.add(page);
            mPageLookup.put(page.getId(), page);
        }

        createExperts();

        final String viewStatePageId;
        // loadDataRecord replaces mDataRecordMetadata with one built from the record, so the open
        // state is read after loading.
        if (dataRecord != null) {
            loadDataRecord(dataRecord);
            setHasUserChanges(mDataRecordMetadata.isOpen());

            viewStatePageId = dataRecord.getModel().getViewState() != null ? dataRecord.getModel().getViewState().getCurrentPageId() : null;
        } else {
            // A new record starts with fresh open-format metadata stamped with the current time.
            mDataRecordMetadata = new DataRecordMetadata(DataRecordMetadata.DataRecordFormat.OPEN, "5.16", null);
            mDataRecordMetadata.setStartTime(new Date());

            viewStatePageId = null;
        }

        // Form id, tags and in-memory flag are set after either branch, so both stored and new
        // records carry the current form's values.
        mDataRecordMetadata.setFormId(getVersion());
        mDataRecordMetadata.setTags(getFormModel().getTags());
        mDataRecordMetadata.setInMemory(isInMemory());

        // The page saved as current in the record, or null for a new one, guides which pages
        // become visible.
        createVisiblePages(viewStatePageId, hasIndexPage());
    }

    /**
     * Discards the current metadata and starts new open-format metadata with the present time, the
     * form id and the tags.
     */
    public void updateDataRecordMetadata() {
        mDataRecordMetadata = new DataRecordMetadata(DataRecordMetadata.DataRecordFormat.OPEN, "5.16", null);
        mDataRecordMetadata.setStartTime(new Date());

        mDataRecordMetadata.setFormId(getVersion());
        mDataRecordMetadata.setTags(getFormModel().getTags());
    }

    /**
     * Builds a record snapshot of the whole tree in the given format. Pages that return null from
     * createDataRecordPage are left out, and the geo stamp is written only once it has been
     * answered.
     */
    public DataRecord createDataRecord(DataRecordMetadata.DataRecordFormat format) {
        DataRecordModel model = new DataRecordModel();

        model.setClientDataRecordId(mDataRecordMetadata.getClientUniqueId());
        model.setIterationId(getVersion());
        DataRecordStatus status = DataRecordModelKt.toStatus(format, mDataRecordMetadata);
        if (status != null) {
            model.setStatus(status.name());
        }

        // The initial-open info is built once, from the current account's user id and the start
        // time formatted as UTC; later snapshots reuse the cached value.
        if (mInitialOpen == null) {
            final Date startTime = mDataRecordMetadata.getStartTime();
            final String recordOpenDate = startTime != null ? DateTimeUtil.formatDateTimeToUTC(startTime) : null;
            mInitialOpen = new UpdateInfo(ApplicationStore.getInstance().getAccountDetails().getUserId(), recordOpenDate);
        }
        model.setInitialOpen(mInitialOpen);

        if (getCurrentPage() != null) {
            model.setViewState(new DataRecordModel.ViewState(getCurrentPage().getId()));
        }

        model.setDeviceSideState(new DataRecordModel.DeviceSideState(getTotalFileSize()));

        /** Write down geo stamp answer if it was previously read successfully. */
        if (mGeoAnswer != null && mGeoAnswer.isAnswered()) {
            model.setGeoStamp((GeoStampAnswer)mGeoAnswer.toQuestionAnswer().getAnswers().get(0));
        }

        List<Page> pages = new ArrayList<>();
        model.setPages(pages);

        for (PageWrapper page : getPages()) {

            Page pageModel = page.createDataRecordPage(format);

            if (pageModel != null) {
                pages.add(pageModel);
            }
        }

        // Format is set on this new metadata object rather than on mDataRecordMetadata, and before
        // the name is generated, so the name is based on the requested format's status.
        DataRecordMetadata metadata = new DataRecordMetadata(mDataRecordMetadata);

        DataRecord dataRecord = new DataRecord(metadata, model);
        dataRecord.setLastModified(getLastModified().getTime());

        metadata.setFormat(format);

        dataRecord.setName(DataRecordNameResolver.generateName(this, metadata.getStatus()));

        return dataRecord;
    }

    /**
     * Runs with the loading flag set, so that wrappers can tell restored answers from user edits.
     * Each stored page is matched to an existing page by id, and its answers are loaded with
     * experts run only when needRunExperts allows.
     */
    private void loadDataRecord(DataRecord dataRecord) throws FormLoadException, QuestionNotFoundException {
        LogUtils.log(DataRecordWrapper.class, Level.DEBUG, "Loading data record...");

        setDataRecordLoading(true);

        mDataRecordMetadata = new DataRecordMetadata(dataRecord.getMetadata());

        // Records stored without a start time get the current time.
        if (mDataRecordMetadata.getStartTime() == null) {
            mDataRecordMetadata.setStartTime(new Date());
        }

        mInitialOpen = dataRecord.getModel().getInitialOpen();

        final DataRecordModel.DeviceSideState deviceSideState = dataRecord.getModel().getDeviceSideState();
        final Integer totalFileSize = deviceSideState != null ? deviceSideState.getTotalFileSize() : null;
        // The stored total attachment size is checked against the limit before any answer is
        // loaded; a missing value counts as 0, which clears the size error.
        onTotalFileSizeChanged(totalFileSize != null ? totalFileSize : 0);

        if (dataRecord.getPages() != null) {
            for (Page dataRecordPage : dataRecord.getPages()) {
                PageWrapper page = getPage(dataRecordPage.getPageId());

                // A page without a stored view state counts as viewed.
                page.setViewed(dataRecordPage.getViewState() == null || dataRecordPage.getViewState().getViewed(), getStartTime());

                loadPages(page, dataRecordPage, needRunExperts());
            }
        }

        setDataRecordLoading(false);
    }

    /**
     * Restores one page's ignored state and its section answers. Repeat sections that hold stored
     * rows have their existing rows replaced, and this method recurses for each row's pages.
     */
    private void loadPages(final PageWrapper page, final Page dataRecordPage, final boolean runExperts) throws FormLoadException, QuestionNotFoundException {
        LogUtils.log(DataRecordWrapper.class, Level.DEBUG, "Loading pages...");
        final String protocolVersion = getDataRecordMetadata().getSubmittedProtocolVersion();

        /** The stored ignored state is restored unless a dispatched record is loading;
         * edit-requested records submitted with protocol 5.14 or later restore it too. */
        if (!isDispatchedLoading() || (isEditRequested() && VersionUtils.compare(protocolVersion, "5.14") >= 0)) {
            page.setIgnored(dataRecordPage.getViewState() != null && dataRecordPage.getViewState().getIgnored());
        }

        // A page stored without sections only restores its ignored state.
        if (dataRecordPage.getSections() == null) {
            return;
        }

        for (Section dataRecordSection : dataRecordPage.getSections()) {
            SectionWrapper section = page.getSection(dataRecordSection.getSectionId());
            section.loadAnswers(dataRecordSection);

            if (section instanceof RepeatSectionWrapper && dataRecordSection.getRows() != null && !dataRecordSection.getRows().isEmpty()) {
                replaceRows((RepeatSectionWrapper)section, dataRecordSection.getRows(), runExperts);
            }
        }
    }

    public DataRecordMetadata.DataRecordFormat getDataRecordFormat() {
        return mDataRecordMetadata != null ? mDataRecordMetadata.getFormat() : null;
    }

    /**
     * Drops every existing row, then adds one row per stored row, keeping the stored row id, and
     * loads that row's pages. The form listener is told afterwards, because the rows' answers may
     * change form errors.
     */
    private void replaceRows(RepeatSectionWrapper section, List<Row> rows, boolean runExperts) throws FormLoadException, QuestionNotFoundException {
        if (!section.getRows().isEmpty()) {
            LogUtils.log(DataRecordWrapper.class, Level.INFO, "Deleting " + section.getRows().size() + " rows");
            section.removeAllRows();
        }

        LogUtils.log(DataRecordWrapper.class, Level.INFO, "Adding " + rows.size() + " new rows");

        for (Row dataRecordRow : rows) {

            PagesContainer row = section.addNewRow(true, runExperts, dataRecordRow.getRowId(), AnswerProvider.AnswerOrigin.DATA_RECORD);

            for (Page dataRecordPage : dataRecordRow.getPages()) {
                PageWrapper page = row.getPage(dataRecordPage.getPageId());

                // Row pages use the current time here, not the record start time that top-level
                // pages use.
                page.setViewed(dataRecordPage.getViewState() == null || dataRecordPage.getViewState().getViewed(), new Date());

                loadPages(page, dataRecordPage, runExperts);
            }
        }

        if (mFormListener != null) {
            mFormListener.onErrorChanged();
        }
    }

    /**
     * Replaces rows from outside a record load: experts are not run, the loading flag is forced on
     * and then set back to its previous value, and footer questions are notified only after the
     * rows are in place.
     */
    public void replaceRows(RepeatSectionWrapper section, List<Row> rows)
            throws FormLoadException, QuestionNotFoundException {
        final boolean dataRecordLoading = isDataRecordLoading();
        setDataRecordLoading(true);
        replaceRows(section, rows, false);
        setDataRecordLoading(dataRecordLoading);
        section.notifyFooterQuestions();
    }

    /**
     * Fills answers from URI query parameters, each parameter name being a question label.
     * Repeated parameters are joined with newlines, so "?a=1&a=2" gives "1\n2". A failing label is
     * logged and skipped, and the loop goes on. Values are hidden in logs for in-memory forms.
     */
    public void loadUriData(final Uri uri) {
        if (uri != null) {
            mInterAppParamsLoading = true;

            Set<String> labels = uri.getQueryParameterNames();

            for (String label : labels) {
                String param = StringUtil.join(URLUtils.getQueryParameters(uri, label), "\n");

                try {
                    final QuestionWrapper question = getQuestionByLabel(label);

                    /** Only question types that support dispatched answers are filled in. */
                    if (question != null && QuestionType.isDispatchSupported(question.getType())) {
                        LogUtils.log(DataRecordWrapper.class, Level.TRACE, "Loading passed answer '" + (isInMemory() ? "<Value is hidden>" : param) + "' for question label: " + label);

                        question.setAnswer(param, AnswerProvider.AnswerOrigin.INTER_APP);
                        // The page holding an answered question is marked viewed, using the record
                        // start time.
                        PageWrapper page = findPage(question.getPath());
                        page.setViewed(true, getStartTime());

                        LogUtils.log(DataRecordWrapper.class, Level.TRACE, "Finished loading passed answer '" + (isInMemory() ? "<Value is hidden>" : param) + "' for question label: " + label);
                    }
                } catch (Exception e) {
                    LogUtils.log(DataRecordWrapper.class, Level.ERROR, "Failed to load passed answer '" + (isInMemory() ? "<Value is hidden>" : param) + "' for question label: " + label, e);
                }
            }

            mInterAppParamsLoading = false;
        }
    }

    public GeoAnswerProvider getGeoAnswer() {
        return mGeoAnswer;
    }

    public FormModel getFormModel() {
        return mFormModel;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public List<Trigger> getTriggers() {
        return mFormModel.getTriggers();
    }

    public String getName() {
        return mFormModel.getName();
    }

    public String getVersion() {
        return mFormModel.getIdentifier();
    }

    public String getFormIdentifier() {
        return mFormModel.getFormIdentifier();
    }

    public Integer getIteration() {
        return mFormModel.getIteration();
    }

    /**
     * Returns the position of the first exception category whose identifier matches; identifier
     * must not be null, since equals is called on it, and an unknown identifier throws
     * IllegalArgumentException.
     */
    public int getExceptionCategoryIndex(String identifier) {
        for (int x = 0; x < mFormModel.getExceptions().size(); x++) {
            if (identifier.equals(mFormModel.getExceptions().get(x).getIdentifier())) {
                return x;
            }
        }

        throw new IllegalArgumentException("Form exception is not found");
    }

    public ValidationExceptionCategory getExceptionCategory(int index) {
        return mFormModel.getExceptions().get(index);
    }

    public boolean clearForward() {
        return mFormModel.getClearSkippedPageValues();
    }

    public boolean hasIndexPage() {
        return mFormModel.getIndexPageEnabled();
    }

    public boolean hasGeoRelatedQuestion() {
        return mHasGeoRelatedQuestion;
    }

    public boolean deleteAttachments() {
        return mFormModel.getDeleteAttachmentsAfterSubmit();
    }

    public int getAttachmentSizeLimit() {
        return mAttachmentSizeLimit;
    }

    public String getProjectName() {
        return mFormModel.getFormSpace() == null ? null : mFormModel.getFormSpace().getName();
    }

    public String getFormSpaceId() {
        return mFormModel.getFormSpace() == null ? null : mFormModel.getFormSpace().getIdentifier();
    }

    public String getRecordNameFormat() {
        return mFormModel.getDataRecordNameFormat();
    }

    public boolean getSummaryPageEnabled() {
        // A missing setting counts as enabled.
        return mFormModel.getSummaryPageEnabled() == null || mFormModel.getSummaryPageEnabled();
    }

    @Override
    public boolean isInMemory() {
        // A null setting counts as false, so records are stored unless the form explicitly
        // disables storage.
        return mFormModel.getDisableDataRecordStorage() != null && mFormModel.getDisableDataRecordStorage();
    }

    /**
     * Marks all wrappers as waiting for update from experts
     */
    @Override
    public void markWrappersDirty() {
        for (PageWrapper page : mPages) {
            page.markWrappersDirty();
        }
    }

    public boolean isEditRequested() {
        return mDataRecordMetadata != null && mDataRecordMetadata.isEditRequested();
    }

    public int getInMemoryFormTimeout() {
        // A missing timeout is reported as 0.
        Integer formTimeout = mFormModel.getDisableDataRecordStorageIdleTimeout();
        return formTimeout != null ? formTimeout : 0;
    }

    public Set<String> getOpenFormItemIds() {
        return mOpenFormItemIds;
    }

    public void setLocationSettingsChecked(boolean locationSettingsChecked) {
        mLocationSettingsChecked = locationSettingsChecked;
    }

    public boolean isLocationSettingsChecked() {
        return mLocationSettingsChecked;
    }

    @Override
    public QuestionWrapper findQuestion(String id) throws QuestionNotFoundException {
        QuestionWrapper question = getQuestion(id);

        if (question == null) {
            throw QuestionNotFoundException.createFromId(id);
        }

        return question;
    }

    @Override
    public QuestionWrapper findQuestionByLabel(String label) throws QuestionNotFoundException {
        QuestionWrapper question = getQuestionByLabel(label);

        if (question == null) {
            throw QuestionNotFoundException.createFromLabel(label);
        }

        return question;
    }

    @Override
    public boolean isDataRecordLoading() {
        return mDataRecordLoading;
    }

    public boolean isInterAppParamsLoading() {
        return mInterAppParamsLoading;
    }

    public void setDataRecordLoading(boolean value) {
        mDataRecordLoading = value;
    }

    @Override
    public void registerEventListener(FormEventListener formEventListener) {
        mFormEventListeners.add(formEventListener);
    }

    @Override
    public void unregisterEventListener(FormEventListener formEventListener) {
        mFormEventListeners.remove(formEventListener);
    }

    /**
     * Iterates over a copy so that listeners can register or unregister during dispatch; the
     * contains check skips any listener removed by an earlier one during the same event.
     */
    public void notifyListeners(PageEvent event) {
        ArrayList<FormEventListener> formEventListeners = new ArrayList<>(mFormEventListeners);

        for (FormEventListener formEventListener : formEventListeners) {
            if (mFormEventListeners.contains(formEventListener)) {
                formEventListener.onPageEvent(event);
            }
        }
    }

    /**
     * The section event is handled by this container first, then forwarded to listeners in the
     * same way as page events.
     */
    @Override
    public void notifySectionEvent(SectionEvent event) {
        onSectionEvent(event);

        ArrayList<FormEventListener> formEventListeners = new ArrayList<>(mFormEventListeners);

        for (FormEventListener formEventListener : formEventListeners) {

            if (mFormEventListeners.contains(formEventListener)) {
                formEventListener.onSectionEvent(event);
            }
        }
    }

    public void notifyListeners(QuestionEvent event) {
        ArrayList<FormEventListener> formEventListeners = new ArrayList<>(mFormEventListeners);

        for (FormEventListener formEventListener : formEventListeners) {

            if (mFormEventListeners.contains(formEventListener)) {
                formEventListener.onQuestionEvent(event);
            }
        }
    }

    @Override
    public void addOpenFormItemId(String id) {
        mOpenFormItemIds.add(id);
    }

    @Override
    public QuestionWrapper getQuestion(String questionId) {
        for (PageWrapper page : mPages) {
            QuestionWrapper question = page.getQuestion(questionId);

            if (question != null) {
                return question;
            }
        }

        return null;
    }

    @Override
    public QuestionWrapper getQuestionByLabel(String questionLabel) {
        for (PageWrapper page : mPages) {
            QuestionWrapper question = page.getQuestionByLabel(questionLabel);

            if (question != null) {
                return question;
            }
        }

        return null;
    }

    @NotNull
    @Override
    public DataRecordWrapper getDataRecordWrapper() {
        return this;
    }

    @Override
    public FormPath getPath() {
        return null;
    }

    /**
     * The last entry of the path gives the section id, and findPage resolves the page the section
     * belongs to.
     */
    public SectionWrapper findSectionWrapper(FormPath formPath) {
        String sectionId = formPath.getLastEntry().getSectionId();
        PageWrapper page = findPage(formPath);
        return page.getSection(sectionId);
    }

    public QuestionWrapper findQuestion(FormPath formPath) {
        String questionId = formPath.getLastEntry().getQuestionId();
        SectionWrapper section = findSectionWrapper(formPath);
        return section.getQuestion(questionId);
    }

    @Override
    public boolean isViewed() {
        return true;
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    /**
     * The root keeps no validation exception wrappers: removal reports true and adding does
     * nothing.
     */
    @Override
    public boolean removeValidationExceptionWrapper(ValidationExceptionWrapper wrapper) {
        return true;
    }

    @Override
    public void addValidationExceptionWrapper(ValidationExceptionWrapper wrapper) {
    }

    public final boolean hasUserChanges() {
        return mHasUserChanges;
    }

    public final void setHasUserChanges(boolean value) {
        mHasUserChanges = value;
    }

    /**
     * Returns a new Date, so callers cannot change the stored time through it.
     */
    public Date getLastModified() {
        return new Date(mLastModified.getTime());
    }

    /**
     * Updates the final Date in place and marks the form as changed by the user.
     */
    public void setLastModified(Date date) {
        mHasUserChanges = true;
        mLastModified.setTime(date.getTime());
    }

    public boolean isSavingInProgress() {
        return mSavingInProgress;
    }

    public void setSavingInProgress(boolean inProgress) {
        mSavingInProgress = inProgress;
    }

    public Date getStartTime() {
        return mDataRecordMetadata != null ? mDataRecordMetadata.getStartTime() : null;
    }

    public FormListener getFormListener() {
        return mFormListener;
    }

    /**
     * The new listener receives the current form error right away, or null when there is none.
     */
    public void setFormListener(FormListener formListener) {
        mFormListener = formListener;

        notifyErrorListeners();
    }

    public boolean isListening() {
        return mFormListener != null;
    }

    public DataRecordMetadata getDataRecordMetadata() {
        return mDataRecordMetadata;
    }

    /**
     * True only while a record is loading and its format is DISPATCHED.
     */
    boolean isDispatchedLoading() {
        return mDataRecordLoading && getDataRecordFormat() == DataRecordMetadata.DataRecordFormat.DISPATCHED;
    }

    /**
     * Example: null metadata or DISPATCHED format gives true; DRAFT or OPEN gives false.
     */
    boolean needRunExperts() {
        /** Experts run unless the record is a draft or still open. */
        return mDataRecordMetadata == null ||
                (mDataRecordMetadata.getFormat() != DataRecordMetadata.DataRecordFormat.DRAFT &&
                        mDataRecordMetadata.getFormat() != DataRecordMetadata.DataRecordFormat.OPEN);
    }

    /**
     * Create all experts for this wrapper and child wrappers
     */
    private void createExperts() throws FormLoadException, QuestionNotFoundException {
        createExperts(needRunExperts());
    }

    public void onRouterRepeatMessage(String message) {
        if (mFormListener != null) {
            mFormListener.onRouterRepeatMessage(message);
        }
    }

    /**
     * Adding or removing an attachment question re-checks the total size at once.
     */
    void addAttachmentQuestion(QuestionWrapper attachmentQuestion) {
        mAttachmentQuestions.add(attachmentQuestion);
        onTotalFileSizeChanged();
    }

    void removeAttachmentQuestion(QuestionWrapper attachmentQuestion) {
        mAttachmentQuestions.remove(attachmentQuestion);
        onTotalFileSizeChanged();
    }

    void onTotalFileSizeChanged() {
        onTotalFileSizeChanged(getTotalFileSize());
    }

    /**
     * Sets or clears the size error. Example: a limit read as "500" KB is 512000 bytes; a total of
     * 600000 bytes is over it, so the message shows 585.9375 and 500.0. A total exactly equal to
     * the limit also counts as exceeded.
     */
    private void onTotalFileSizeChanged(int totalSize) {
        final int maxSize = getAttachmentSizeLimit();

        if(totalSize >= maxSize) {
            final PresentableError error = new PresentableError();
            error.message = String.format(Constants.getString(R.string.WarningMessageUploadLimitExceeded), totalSize / (double) kilobyte, maxSize / (double) kilobyte);
            setError(sizeExceedErrorId, error);
        } else {
            clearError(sizeExceedErrorId);
        }
    }

    /**
     * Sums the sizes of non-ignored attachment questions; each registered question must have an
     * AttachmentAnswerProvider, or the cast fails.
     */
    public int getTotalFileSize() {
        int totalSize = 0;

        for (QuestionWrapper question : mAttachmentQuestions) {
            if (!question.isIgnored()) {
                final AttachmentAnswerProvider attachmentAnswer = (AttachmentAnswerProvider) question.getAnswerProvider();
                totalSize += attachmentAnswer.getTotalSize();
            }
        }

        return totalSize;
    }

    /**
     * Stores the error under its id and then pushes the current error to the form listener.
     */
    public void setError(String id, PresentableError error) {
        errors.remove(id);
        errors.put(id, error);
        notifyErrorListeners();
    }

    public Iterator<PresentableError> getErrors() {
        return errors.values().iterator();
    }

    private void clearError(String id) {
        errors.remove(id);
        notifyErrorListeners();
    }

    public boolean canTransferToAnyone() {
        return mFormModel.getTeamwork() != null && TeamworkKt.canTransferToAnyone(mFormModel.getTeamwork());
    }

    /**
     * The listener gets only one error: whichever the map iterates first, or null when the map is
     * empty.
     */
    private void notifyErrorListeners() {
        if (mFormListener != null) {
            final PresentableError presentableError = errors.isEmpty() ? null : errors.entrySet().iterator().next().getValue();
            mFormListener.onFormError(presentableError);
        }
    }

    @Override
    public String toString() {
        return String.format("[DataRecordWrapper: %s]", getName());
    }
}
