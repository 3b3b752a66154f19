/*
 * Wraps one form-definition page and the section wrappers built from it, giving the form a single
 * node that validates, searches and serializes those sections in definition order. The constructor
 * builds one wrapper per section and indexes it by section id, and most queries then walk the
 * sections in that order and return the first match. Validation exceptions are kept in a local
 * sorted list and passed up to the parent container unless this page is ignored. Toggling the
 * ignored flag withdraws or restores them, fires a page event and reruns the experts.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.Section;
import com.cytario.prontoforms.api.models.formdefinitions.Page;
import com.cytario.prontoforms.api.models.formdefinitions.SectionsItem;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.ExpertExecutor;
import com.cytario.prontoforms.form.PageEvent;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class PageWrapper extends AbstractWrapper<PagesContainer> implements Serializable {

    private static final long serialVersionUID = 3352287656224530042L;

    /**
     * Section wrappers in definition order; their position in this list is the order index each
     * one was created with.
     */
    private List<SectionWrapper> mSections = new ArrayList<>();
    /**
     * Index of the same wrappers by section id; if two sections share an id, the later one wins
     * here while both stay in the list.
     */
    private Map<String, SectionWrapper> mSectionLookup = new HashMap<>();
    private Page mPage;
    /**
     * Set once in the constructor and true if any section reported a geo stamp.
     */
    private boolean containsGeoStamp;
    /**
     * First section error from the last validateAndNotify call, or null if that call found no
     * error or skipped validation.
     */
    private String mSectionError;
    private boolean lastPage;
    private boolean firstPage;

    /**
     * Stays null when the form model has no exceptions, so the add and remove methods below are
     * guarded by null checks.
     */
    private List<ValidationExceptionWrapper> mSortedExceptions;
    private boolean viewed;
    /**
     * Cached result of containsSkip; once it becomes true it stays true for this wrapper.
     */
    private boolean containsSkip;
    /**
     * Only this page's own flag; isIgnored also looks at the parent.
     */
    private boolean mIgnored;

    public PageWrapper(PagesContainer parent, Page apiPage, int order,
                       AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, order);
        mPage = apiPage;
        // Parse sections
        for (SectionsItem sectionsItem : apiPage.getSections()) {
            SectionWrapper sectionWrapper;
            if ("Flow".equals(sectionsItem.getSection().getType())) {
                // The section's order is the current list size, so sections are numbered 0, 1, 2
                // in definition order.
                sectionWrapper = new FlowSectionWrapper(this, sectionsItem.getSection(), mSections.size(), answerOrigin);
            } else if ("Repeat".equals(sectionsItem.getSection().getType())) {
                sectionWrapper = new RepeatSectionWrapper(this, sectionsItem.getSection(), mSections.size(), answerOrigin);
            } else if ("Template".equals(sectionsItem.getSection().getType())) {
                sectionWrapper = new TemplateSectionWrapper(this, sectionsItem.getSection(), mSections.size(), answerOrigin);
            } else {
                // Any type other than Flow, Repeat or Template stops page construction, and the
                // message names both the type and the section identifier.
                throw new IllegalArgumentException(String.format("Unknown section type '%s' for section '%s'", sectionsItem.getSection().getType(), sectionsItem.getSection().getIdentifier()));
            }
            containsGeoStamp = containsGeoStamp || sectionWrapper.containsGeoStamp();
            mSections.add(sectionWrapper);
            mSectionLookup.put(sectionWrapper.getSectionId(), sectionWrapper);
        }
        if (getDataRecordWrapper().getFormModel().getExceptions() != null) {
            this.mSortedExceptions = new ArrayList<>();
        }
    }

    @Override
    public FormPath getPath() {
        FormPath parentPath = mParent.getPath();
        // A null parent path starts a fresh builder, so the page path can be built even at the top
        // level.
        FormPath.Builder builder = parentPath == null ? new FormPath.Builder() : parentPath.builder();
        return builder
                .page(getId())
                .build();
    }

    public String getTitle() {
        return getName();
    }

    public List<SectionWrapper> getSections() {
        return mSections;
    }

    public String getName() {
        return mPage.getName();
    }

    public String getId() {
        return mPage.getIdentifier();
    }

    public boolean alwaysSubmit() {
        return mPage.getAlwaysSubmit();
    }

    public String getLabel() {
        return mPage.getLabel();
    }

    public boolean validate() {
        return Validator.validate(this, SectionWrapper::validate).valid;
    }

    public boolean validateAndNotify() {
        // Runs the notifying variant on every non-ignored section and keeps the first section
        // error for getSectionError.
        Validator.Result result = Validator.validate(this, SectionWrapper::validateAndNotify);
        mSectionError = result.error;
        return result.valid;
    }

    public boolean hasError() {
        for (SectionWrapper sectionWrapper : getSections()) {
            // Skips ignored sections, so an error inside an ignored section does not count for the
            // page.
            if (sectionWrapper.isIgnored()) {
                // ignored sections are not validated
                continue;
            }
            if (sectionWrapper.hasError()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addValidationExceptionWrapper(ValidationExceptionWrapper validationExceptionWrapper) {
        mSortedExceptions.add(validationExceptionWrapper);
        // Re-sorted after each insert so that index 0 always holds the smallest exception by
        // natural ordering, which getValidationExceptionWrapper returns.
        Collections.sort(mSortedExceptions);
        // Checks only this page's own flag, not the parent's, so an exception is still forwarded
        // when just the parent is ignored.
        if (!mIgnored)
            mParent.addValidationExceptionWrapper(validationExceptionWrapper);
    }

    /**
     * Re-sends every stored exception to the parent; setIgnored calls it when the page stops being
     * ignored.
     */
    public void addValidationExceptionWrappers(){
        if(mSortedExceptions != null){
            for(ValidationExceptionWrapper validationExceptionWrapper : mSortedExceptions){
                mParent.addValidationExceptionWrapper(validationExceptionWrapper);
            }
        }
    }

    /**
     * Withdraws every stored exception from the parent but keeps them in the local list, so
     * addValidationExceptionWrappers can restore them later.
     */
    public void removeValidationExceptionWrappers(){
        if(mSortedExceptions != null){
            for(ValidationExceptionWrapper validationExceptionWrapper : mSortedExceptions){
                mParent.removeValidationExceptionWrapper(validationExceptionWrapper);
            }
        }
    }

    @Override
    public boolean removeValidationExceptionWrapper(ValidationExceptionWrapper validationExceptionWrapper) {
        mSortedExceptions.remove(validationExceptionWrapper);
        // Removes the exception locally, then returns whatever the parent reports for its own
        // removal.
        return mParent.removeValidationExceptionWrapper(validationExceptionWrapper);
    }

    @Override
    public ValidationExceptionWrapper getValidationExceptionWrapper() {
        if (mSortedExceptions != null && !mSortedExceptions.isEmpty()) {
            return mSortedExceptions.get(0);
        }
        return null;
    }

    @Override
    public boolean isViewed() {
        return viewed;
    }

    @Override
    public void markWrappersDirty() {
        for (SectionWrapper section : mSections) {
            section.markWrappersDirty();
        }
    }

    public void clearAnswers() {
        // Resets the viewed flag without pushing a date to the sections.
        viewed = false;
        for (SectionWrapper section : mSections) {
            section.clearAnswers();
        }
    }

    public void setViewed(boolean viewed, Date date) {
        // Does work only when the flag changes, and pushes the date only on the change to viewed.
        // A second setViewed(true, d) does nothing.
        if (this.viewed != viewed) {
            this.viewed = viewed;
            if (viewed) {
                updateDate(date);
            }
        }
    }

    public void updateDate(Date date) {
        for (SectionWrapper section : mSections) {
            section.updateDate(date);
        }
    }

    public boolean containsSkip() {
        for (SectionWrapper section : mSections) {
            // Only flow sections can report a skip.
            containsSkip = containsSkip || (section instanceof FlowSectionWrapper && ((FlowSectionWrapper) section).containsSkip());
        }
        return containsSkip;
    }

    public boolean containsGeoStamp() {
        return containsGeoStamp;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setIgnored(final boolean ignored) {
        if (mIgnored != ignored) {
            mIgnored = ignored;
            // Exception propagation is toggled only when the parent is not a DataRecordWrapper.
            if (!(getParent() instanceof DataRecordWrapper)) {
                if (ignored) {
                    removeValidationExceptionWrappers();
                } else {
                    addValidationExceptionWrappers();
                }
            }
            // The event, the expert run and the file-size notice follow every real change of the
            // flag, in this order.
            notifyPageEvent(new PageEvent(this));
            new ExpertExecutor().executeExperts(this);
            getDataRecordWrapper().onTotalFileSizeChanged();
        }
    }

    @Override
    public boolean isIgnored() {
        // A page counts as ignored if either it or its parent container is ignored.
        return mIgnored || mParent.isIgnored();
    }

    /**
     * Returns the path of the first problem in section order: in a flow section, the first visible
     * question whose answer has an error; in a repeat section, the first row that fails
     * validateAndNotify, which also notifies that row. Each section's own error is checked after
     * its items, and null means nothing was found.
     */
    public FormPath getNextInvalidItemPath() {
        for (SectionWrapper section : mSections) {
            if (section instanceof FlowSectionWrapper) {
                if (section.isIgnored()) {
                    // ignored sections are not validated
                    continue;
                }

                for (QuestionWrapper questionWrapper : ((FlowSectionWrapper) section).getQuestions()) {
                    if (questionWrapper.isHidden()) {
                        continue;
                    }
                    if (questionWrapper.getAnswerProvider().hasError()) {
                        return questionWrapper.getPath();
                    }
                }
            } else if (section instanceof RepeatSectionWrapper) {
                if (section.isIgnored()) {
                    // ignored sections are not validated
                    continue;
                }
                for (RowWrapper rowWrapper : ((RepeatSectionWrapper) section).getRows()) {
                    if (!rowWrapper.validateAndNotify()) {
                        return rowWrapper.getPath();
                    }
                }
            }
            // Template sections reach only this check, with no ignored test in front of it.
            if (section.getError() != null) {
                return section.getPath();
            }
        }
        return null;
    }

    public String getNextPageId() {
        for (SectionWrapper section : mSections) {
            if (section instanceof FlowSectionWrapper) {
                // The first flow section that gives a non-null id decides the next page.
                String nextPageid = ((FlowSectionWrapper) section).getNextPageId();
                if (nextPageid != null) {
                    return nextPageid;
                }
            }
        }
        return null;
    }

    @Override
    public QuestionWrapper getQuestion(String questionId) {
        for (SectionWrapper section : mSections) {
            // Returns the first match in section order, so a question id found in an earlier
            // section hides later ones.
            QuestionWrapper question = section.getQuestion(questionId);
            if (question != null) {
                return question;
            }
        }
        return null;
    }

    @Override
    public QuestionWrapper getQuestionByLabel(String lable) {
        for (SectionWrapper section : mSections) {
            QuestionWrapper question = section.getQuestionByLabel(lable);
            if (question != null) {
                return question;
            }
        }
        return null;
    }

    public SectionWrapper getSection(String sectionId) {
        return mSectionLookup.get(sectionId);
    }

    /* package */ com.cytario.prontoforms.api.models.datarecords.Page createDataRecordPage(DataRecordMetadata.DataRecordFormat dataRecordFormat) {
        // Create sections
        List<Section> sections = new ArrayList<>();
        com.cytario.prontoforms.api.models.datarecords.Page.ViewState viewState = new com.cytario.prontoforms.api.models.datarecords.Page.ViewState();
        viewState.setIgnored(mIgnored);
        viewState.setViewed(isViewed());
        for (SectionWrapper sectionWrapper : mSections) {
            Section section = sectionWrapper.createDataRecordSection(dataRecordFormat);
            // A section wrapper may return null, and such a section is left out of the page.
            if (section != null) {
                sections.add(section);
            }
        }
        return new com.cytario.prontoforms.api.models.datarecords.Page(getId(), getLabel(), sections, viewState, null);
    }

    public List<QuestionWrapper> getGeoStampQuestions() {
        return getQuestions(QuestionType.GEOSTAMP);
    }

    /**
     * Looks only at questions in flow sections and keeps them in page order; repeat and template
     * sections add nothing to the list.
     */
    public List<QuestionWrapper> getQuestions(QuestionType questionType) {
        List<QuestionWrapper> list = new ArrayList<>();
        for (SectionWrapper sectionWrapper : mSections) {
            if (sectionWrapper instanceof FlowSectionWrapper) {
                for (QuestionWrapper questionWrapper : ((FlowSectionWrapper) sectionWrapper).getQuestions()) {
                    if (questionType.isType(questionWrapper.getType())) {
                        list.add(questionWrapper);
                    }
                }
            }
        }
        return (list);
    }

    public String getSectionError() {
        return mSectionError;
    }

    @Override
    public boolean hasRequiredQuestion() {
        for (SectionWrapper section : mSections) {
            // Ignored sections do not count as having required questions.
            if (section.isIgnored()) {
                continue;
            }
            if (section.hasRequiredQuestion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof PageWrapper) {
            PageWrapper wrapper = (PageWrapper) o;
            // Pages are equal by identifier; a page with a null id equals only itself.
            return getId() == null ? false : getId().equals(wrapper.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same identifier as equals, so equal pages hash alike.
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return (String.format("[PageWrapper: %s, order: %s]", getName(), mOrder));
    }

    /**
     * Shared loop for validate and validateAndNotify; the two differ only in the per-section
     * function passed in.
     */
    private static class Validator {

        static Result validate(PageWrapper pw, Function1<SectionWrapper,Boolean> validateFunction) {
            boolean valid = true;
            String firstSectionError = null;
            // A page that is neither viewed nor always submitted is not checked and counts as
            // valid with no error.
            if (pw.isViewed() || pw.alwaysSubmit()) {
                for (SectionWrapper section : pw.getSections()) {
                    if (section.isIgnored()) {
                        // ignored sections are not validated
                        continue;
                    }
                    // Every non-ignored section is run even after a failure, so each one can
                    // report. With three sections where the second is ignored, the first passes
                    // and the third fails with error E, the result is invalid with error E.
                    if (!validateFunction.invoke(section)) {
                        valid = false;
                        if (firstSectionError == null) {
                            firstSectionError = section.getError();
                        }
                    }
                }
            }
            return new Result(valid, firstSectionError);
        }

        /**
         * Immutable pair of the overall verdict and the first section error, which may be null
         * even when the page is invalid.
         */
        static class Result {
            private final boolean valid;
            private final String error;

            Result(boolean valid, String error) {
                this.valid = valid;
                this.error = error;;
            }
        }
    }
}
