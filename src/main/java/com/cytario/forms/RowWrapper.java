/*
 * Models one row of a repeat section. The constructor builds one PageWrapper per page of the
 * parent section's definition, registers each by id and then computes the visible pages. Lookups
 * by field id or label search the row's own pages first and then defer to the parent section, so
 * questions in enclosing scopes can still be found. Removing the row's inter-page links walks its
 * pages, recursing into nested repeat rows, to drop file-based questions from the data record and
 * to detach recap and trigger dependencies. Validation, error checks and validation-exception
 * bookkeeping are passed on to every page.
 */
package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.Page;
import com.cytario.prontoforms.api.models.datarecords.Row;
import com.cytario.prontoforms.api.models.formdefinitions.PagesItem;
import com.cytario.prontoforms.api.models.formdefinitions.Trigger;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.RecapQuestionExpert;
import com.cytario.prontoforms.form.TriggerExpert;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Encapsulates an order number, a rowId and a List of PageWrappers. This is used
 * in {@link RepeatSectionWrapper}.
 */
public class RowWrapper extends PagesContainer<RepeatSectionWrapper> {

    /**
     * Identifies the row in its form path and in the data record row it produces; set once in the
     * constructor.
     */
    private String mRowId;
    /**
     * Rows start editable until setCanEdit changes this.
     */
    private boolean mCanEdit = true;

    public RowWrapper(RepeatSectionWrapper parent, int order, String rowId, AnswerProvider.AnswerOrigin origin) {
        super(parent, order);
        //init pages
        for (PagesItem item : parent.getSection().getPages()) {
            // The page order is the index the page will take in mPages, so pages are numbered 0,
            // 1, 2… in the order the section definition lists them.
            PageWrapper wrapper = new PageWrapper(this, item.getPage(), mPages.size(), origin);
            mPages.add(wrapper);
            // Map.put replaces any earlier entry, so if two pages shared an id, only the later one
            // would be found through the lookup.
            mPageLookup.put(wrapper.getId(), wrapper);
        }
        mRowId = rowId;
        // Runs only after the loop, so the visible-page calculation sees every page of the row.
        createVisiblePages(null, false);
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * Unlike the row id, the order can be changed after construction; toString reports the current
     * value.
     */
    public void setOrder(int order) {
        mOrder = order;
    }

    public String getRowId() {
        return mRowId;
    }

    /**
     * The row keeps its id and gets one data record page per page wrapper that yields one; a null
     * page is skipped, so the row can hold fewer pages than mPages, or none.
     */
    Row createDataRecordRow(DataRecordMetadata.DataRecordFormat format) {
        Row row = new Row(mRowId, new ArrayList<>());
        for (PageWrapper pageWrapper : mPages) {
            Page page = pageWrapper.createDataRecordPage(format);
            if (page != null) {
                row.getPages().add(page);
            }
        }
        return row;
    }

    /**
     * The question is offered to every recap expert from the containers above this row, up to the
     * data record. It records a dependency only on experts whose addDependencyQuestion returns
     * true.
     */
    @Override
    void addRecapDependencyQuestions(QuestionWrapper question) {
        final List<RecapQuestionExpert> experts = getHigherLevelRecapExperts();
        if (!experts.isEmpty()) {
            for (RecapQuestionExpert expert : experts) {
                if (expert.addDependencyQuestion(question)) {
                    question.addExpertDependency(expert);
                }
            }
        }
    }

    /**
     * Remove interpage experts for recap questions.
     */
    void removeInterPageExperts() {
        // The expert list is collected once here and then reused by nested rows during the
        // recursive removal.
        final List<RecapQuestionExpert> experts = getHigherLevelRecapExperts();
        removeInterPageExperts(experts);
    }

    private List<RecapQuestionExpert> getHigherLevelRecapExperts() {
        final List<RecapQuestionExpert> experts = new ArrayList<>();
        RepeatSectionWrapper parent = getParent();
        // Collection starts at the container that holds the repeat section, not at this row, so
        // the row's own recap experts are never included.
        fillRecapExperts(parent.getPagesContainer(), experts);
        return experts;
    }

    /**
     * Fill the list of RecapQuestionExperts with the recap question experts in the part of
     * the hierarchy above the current container (row for instance).
     *
     * @param container the container to check for experts and add them to the list.
     * @param experts   the resulting list of experts.
     */
    private void fillRecapExperts(PagesContainer<?> container, List<RecapQuestionExpert> experts) {
        // A container's experts are added before the stop check, so the data record's own experts
        // are always included. For a row nested in another row, the list holds the outer row's
        // experts followed by those of the levels above it.
        experts.addAll(container.mRecapQuestionExperts);
        if (container instanceof DataRecordWrapper) {
            return;
        }
        PagesContainer parent = container.getParent().getPagesContainer();
        fillRecapExperts(parent, experts);
    }

    private void removeInterPageExperts(List<RecapQuestionExpert> experts) {
        final DataRecordWrapper dataRecordWrapper = getDataRecordWrapper();

        // This row's trigger links are dropped first, then every section on every page is visited.
        removeTriggerExperts();

        for (PageWrapper pageWrapper : getPages()) {
            for (SectionWrapper sectionWrapper : pageWrapper.getSections()) {
                // Only repeat sections and template sections set a footer; a plain flow section
                // leaves it null, so no footer pass runs.
                FooterWrapper footer = null;
                if (sectionWrapper instanceof RepeatSectionWrapper) {
                    final RepeatSectionWrapper subsection = (RepeatSectionWrapper) sectionWrapper;
                    for (RowWrapper rowWrapper : subsection.getRows()) {
                        // Nested rows use the same expert list, and they also drop their own
                        // trigger links and their attachments.
                        rowWrapper.removeInterPageExperts(experts);
                    }
                    footer = subsection.getFooter();

                } else if (sectionWrapper instanceof FlowSectionWrapper) {
                    final FlowSectionWrapper flowSection = (FlowSectionWrapper) sectionWrapper;

                    for (QuestionWrapper question : flowSection.getQuestions()) {
                        if (QuestionType.isFileBased(question.getType())) {
                            // File-based questions are taken out of the data record's attachment
                            // questions as the row's content is unlinked.
                            dataRecordWrapper.removeAttachmentQuestion(question);
                        }
                        removeRecapExperts(question, experts);
                    }

                    // A template section is also a FlowSectionWrapper, so it takes this branch;
                    // its body questions are handled above and its footer is picked up here.
                    if (sectionWrapper instanceof TemplateSectionWrapper) {
                        footer = ((TemplateSectionWrapper) sectionWrapper).getFooter();
                    }
                }

                if (footer != null) {
                    // Footer questions get the same attachment and recap treatment as body
                    // questions.
                    for (QuestionWrapper question : (List<QuestionWrapper>) footer.getQuestions()) {
                        if (QuestionType.isFileBased(question.getType())) {
                            dataRecordWrapper.removeAttachmentQuestion(question);
                        }
                        removeRecapExperts(question, experts);
                    }
                }
            }
        }
    }

    private void removeRecapExperts(QuestionWrapper question, List<RecapQuestionExpert> experts) {
        // Only questions whose definition has a non-empty exceptions list are removed from the
        // experts; a null or empty list skips the question.
        if (question.getQuestion().getExceptions() != null && !question.getQuestion().getExceptions().isEmpty()) {
            for (RecapQuestionExpert expert : experts) {
                expert.removeDependencyQuestion(question);
            }
        }
    }

    private void removeTriggerExperts() {
        // Each question that a trigger expert of this row depends on forgets that expert; the
        // expert list itself is left as it is.
        for (TriggerExpert expert : mTriggerQuestionExperts) {
            for (QuestionWrapper dependedQuestion : expert.getDependencies()) {
                dependedQuestion.removeExpertDependency(expert);
            }
        }
    }

    @Override
    public FormPath getPath() {
        // The path is the parent section's path extended by this row's id.
        return mParent.getPath().builder()
                .row(mRowId)
                .build();
    }

    @Override
    public List<Trigger> getTriggers() {
        // Every row of a repeat section reports the same triggers, taken from the section.
        return mParent.getTriggers();
    }

    @Override
    public QuestionWrapper findQuestion(final String fieldId) throws QuestionNotFoundException {
        // A match in this row wins over one with the same id higher up; only a miss here reaches
        // the parent.
        final QuestionWrapper question = getQuestion(fieldId);
        if (question != null) {
            return question;
        }
        return mParent.findQuestion(fieldId);
    }

    @Override
    public QuestionWrapper getQuestion(String fieldId) {
        // Pages are searched in order, so the first page holding the field id wins; null means no
        // page of this row has it.
        for (PageWrapper wrapper : mPages) {
            final QuestionWrapper question = wrapper.getQuestion(fieldId);
            if (question != null) {
                return question;
            }
        }
        return null;
    }

    @Override
    public QuestionWrapper findQuestionByLabel(final String label) throws QuestionNotFoundException {
        final QuestionWrapper question = getQuestionByLabel(label);
        if (question != null) {
            return question;
        }
        // As with field ids, a label found in this row hides one with the same label in an
        // enclosing scope.
        return mParent.findQuestionByLabel(label);
    }

    @Override
    public QuestionWrapper getQuestionByLabel(String label) {
        for (PageWrapper wrapper : mPages) {
            final QuestionWrapper question = wrapper.getQuestionByLabel(label);
            if (question != null) {
                return question;
            }
        }
        return null;
    }

    public void addValidationExceptionWrappers() {
        for (PageWrapper wrapper : mPages) {
            wrapper.addValidationExceptionWrappers();
        }
    }

    public void removeValidationExceptionWrappers() {
        for (PageWrapper wrapper : mPages) {
            wrapper.removeValidationExceptionWrappers();
        }
    }

    @Override
    public ValidationExceptionWrapper getValidationExceptionWrapper() {
        // Keeps the smallest wrapper by compareTo across pages. Because the test is strictly less
        // than, a tie keeps the earlier page, and the result is null when no page has one.
        ValidationExceptionWrapper result = null;
        for (PageWrapper wrapper : mPages) {
            final ValidationExceptionWrapper pageWrapper = wrapper.getValidationExceptionWrapper();
            if (pageWrapper != null) {
                if (result == null || pageWrapper.compareTo(result) < 0) {
                    result = pageWrapper;
                }
            }
        }
        return result;
    }

    @Override
    public void markWrappersDirty() {
        for (PageWrapper wrapper : mPages) {
            wrapper.markWrappersDirty();
        }
    }

    public boolean hasError() {
        for (final PageWrapper wrapper : mPages) {
            // Ignored pages are skipped, so their errors never make the row report an error.
            if (!wrapper.isIgnored()) {
                if (wrapper.hasError()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean validate() {
        // Both validate methods share one loop and differ only in the per-page call.
        return Validator.validate(this, PageWrapper::validate);
    }

    @Override
    public boolean validateAndNotify() {
        return Validator.validate(this, PageWrapper::validateAndNotify);
    }

    private static class Validator {
        private static boolean validate(RowWrapper wrapper, Function1<PageWrapper, Boolean> validator) {
            boolean result = true;
            for (PageWrapper pageWrapper : wrapper.getPages()) {
                // The non-short-circuit &= makes every page run its validation, even after one
                // fails. For example, pages returning true, false, true invoke all three and give
                // false.
                result &= validator.invoke(pageWrapper);
            }
            return result;
        }
    }

    public void setCanEdit(boolean enableRows) {
        mCanEdit = enableRows;
    }

    public boolean canEdit() {
        return mCanEdit;
    }

    @Override
    public String toString() {
        // The section name comes from the parent repeat section's definition.
        return String.format("[RowWrapper: section: %s, rowId: %s, order: %s]",
                getParent().mSection.getName(), mRowId, mOrder);
    }
}
