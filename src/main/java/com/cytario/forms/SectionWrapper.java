/*
 * Base class for section wrappers inside a page. It holds the section definition, the per-section
 * view state (ignored and expanded) and an error message, and exposes the path, triggers and
 * validation hooks that subclasses fill in. A section counts as ignored if it or its page is
 * ignored. The view state starts from the definition's style, may be replaced from a saved data
 * record section in loadAnswers, and is written back by createDataRecordSection.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.formdefinitions.Section;
import com.cytario.prontoforms.api.models.formdefinitions.Trigger;
import com.cytario.prontoforms.form.ExpertExecutor;
import com.cytario.prontoforms.form.SectionEvent;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.VersionUtils;

import java.util.Date;
import java.util.List;

/**
 * Wrapper for a section.
 */
public abstract class SectionWrapper extends AbstractWrapper<PageWrapper> {

    protected final Section mSection;
    private boolean mIgnored;
    private boolean mExpanded;
    protected String mError;
    /**
     * A package-private flag read through containsGeoStamp(); nothing in this class sets it.
     */
    boolean containsGeoStamp;

    public SectionWrapper(PageWrapper parent, Section section, int order) {
        super(parent, order);

        mSection = section;
        // A section starts expanded unless its style asks for startCollapsed; a missing style also
        // means expanded.
        mExpanded = section.getStyle() == null || !section.getStyle().getStartCollapsed();
    }

    @Override
    public FormPath getPath() {
        return mParent.getPath().builder()
                .section(getSectionId())
                .build();
    }

    public Section getSection() {
        return mSection;
    }

    public String getSectionId() {
        return mSection.getIdentifier();
    }

    public List<Trigger> getTriggers() {
        return mSection.getTriggers();
    }

    @Override
    public boolean isIgnored() {
        // A section whose own flag is false still counts as ignored when its page is ignored.
        return mIgnored || mParent.isIgnored();
    }

    abstract void clearAnswers();

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // Any call counts as a user change on the data record, even one that does not change the
        // value.
        getDataRecordWrapper().setHasUserChanges(true);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setIgnored(boolean ignored) {
        // Setting the same value is a no-op, so listeners, experts and the file size update do not
        // run again.
        if (mIgnored != ignored) {
            mIgnored = ignored;
            if (ignored) {
                // Ignored sections take out their validation exceptions and put them back when
                // they stop being ignored. Only after that are listeners notified, the experts run
                // and the total file size updated.
                removeValidationExceptionWrappers();
            } else {
                addValidationExceptionWrappers();
            }
            notifyListeners(SectionEvent.Action.SECTION_IGNORED_CHANGED, -1);
            new ExpertExecutor().executeExperts(this);
            getDataRecordWrapper().onTotalFileSizeChanged();
        }
    }

    @Override
    public void addValidationExceptionWrapper(ValidationExceptionWrapper wrapper) {
        // Only the section's own flag is checked here, not the page's ignored state.
        if (!mIgnored) {
            mParent.addValidationExceptionWrapper(wrapper);
        }
    }

    abstract void addValidationExceptionWrappers();

    abstract void removeValidationExceptionWrappers();

    public boolean containsGeoStamp() {
        return containsGeoStamp;
    }

    abstract void updateDate(Date date);

    public abstract boolean validate();

    public abstract boolean validateAndNotify();

    public boolean hasError() {
        // A section has an error exactly when an error message is present.
        return mError != null;
    }

    public String getError() {
        return mError;
    }

    void notifyError() {
        notifyListeners(SectionEvent.Action.SECTION_ERROR, -1);
    }

    void notifyListeners(final SectionEvent.Action action, final int triggeredIndex) {
        // Events sent through this helper carry the index given by the caller; the error and
        // ignored-changed events pass -1.
        notifySectionEvent(SectionEvent.withIndex(this, action, triggeredIndex));
    }

    public void loadAnswers(com.cytario.prontoforms.api.models.datarecords.Section section) throws FormLoadException {
        final String submittedProtocolVersion = getDataRecordWrapper().getDataRecordMetadata().getSubmittedProtocolVersion();
        // Saved view state is applied only when the record is not dispatched-loading, or when an
        // edit is requested and the submitted protocol version compares at least "5.14". Otherwise
        // the values from the definition stay.
        if (!getDataRecordWrapper().isDispatchedLoading()
                || (getDataRecordWrapper().isEditRequested() && VersionUtils.compare(submittedProtocolVersion, "5.14") >= 0)) { //only if first creation or >= 5.14 when editing
            final com.cytario.prontoforms.api.models.datarecords.Section.ViewState viewState = section.getViewState();
            // With no saved view state the section becomes not ignored and expanded, which
            // overrides a startCollapsed style.
            mIgnored = viewState != null && viewState.getIgnored();
            mExpanded = viewState == null || !viewState.getCollapsed();
        }
    }

    /**
     * Create the corresponding data record section for this wrapper.
     *
     * @param format used to generate the data record.
     * @return the corresponding data record section.
     */
    com.cytario.prontoforms.api.models.datarecords.Section createDataRecordSection(DataRecordMetadata.DataRecordFormat format) {
        final com.cytario.prontoforms.api.models.datarecords.Section.ViewState viewState =
                new com.cytario.prontoforms.api.models.datarecords.Section.ViewState();
        viewState.setIgnored(mIgnored);
        // Collapsed is stored as the inverse of expanded, so loadAnswers restores the same value
        // from it.
        viewState.setCollapsed(!mExpanded);
        return new com.cytario.prontoforms.api.models.datarecords.Section(getSectionId(), mSection.getType(),
                mSection.getLabel(), null, null, null, viewState, null);
    }
}
