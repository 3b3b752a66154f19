package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.Action;
import com.cytario.prontoforms.api.models.formdefinitions.Condition;
import com.cytario.prontoforms.api.models.formdefinitions.Trigger;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.ActionExecutor;
import com.cytario.prontoforms.form.ActionExecutorFactory;
import com.cytario.prontoforms.form.ConditionChecker;
import com.cytario.prontoforms.form.ConditionExecutor;
import com.cytario.prontoforms.form.ExpertExecutor;
import com.cytario.prontoforms.form.FormExpert;
import com.cytario.prontoforms.form.PageEvent;
import com.cytario.prontoforms.form.RecapQuestionExpert;
import com.cytario.prontoforms.form.SectionEvent;
import com.cytario.prontoforms.form.TriggerExpert;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.utils.FormUtils;
import com.cytario.prontoforms.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import org.slf4j.event.Level;

public abstract class PagesContainer<P extends AbstractWrapper> extends AbstractWrapper<P> {

    /** A list of all pages */
    protected List<PageWrapper> mPages;

    /** A list of <i>visible</i> pages. Page visibility could change as a result of if/then skip logic. */
    private List<PageWrapper> mVisiblePages;

    final Map<String, PageWrapper> mPageLookup;
    final List<RecapQuestionExpert> mRecapQuestionExperts;
    final List<TriggerExpert> mTriggerQuestionExperts;
    private final List<QuestionWrapper> mExceptionQuestions;
    private int mCurrentPageIndex;

    public PagesContainer(P parent, int index) {
        super(parent, index);
        mPages = new ArrayList<>();
        mVisiblePages = new ArrayList<>();
        mPageLookup = new HashMap<>();
        mRecapQuestionExperts = new ArrayList<>();
        mTriggerQuestionExperts = new ArrayList<>();
        mExceptionQuestions = new ArrayList<>();
    }

    /**
     * Rebuild the list of visible pages (pages that are not ignored) and select the current page.
     *
     * <div>
     *     Example:
     *     <ul>
     *         <li>page 1: ignored = false</li>
     *         <li>page 2: ignored = false</li>
     *         <li>page 3: ignored = true (skipped)</li>
     *         <li>page 4: ignored = false</li>
     *     </ul>
     * </div>
     *
     * Method:
     * <ul>
     *     <li>reset {@link #mCurrentPageIndex} to point to the correct visible page.</li>
     *     <li>reset first and last pages in the visible pages (only)</li>
     *     <li>when the container has no triggers, invoke {@link #ignoreSkippedPages(int)} to
     *     maintain ignored state.</li>
     * </ul>
     * @param pageId input page Id
     * @param noPageSelected
     * <ul>
     *     <li>true: no page selected, set currentPageIndex = -1 unless the page id is found</li>
     *     <li>false: set first page selected unless the page id is found</li>
     * </ul>
     */
    void createVisiblePages(String pageId, boolean noPageSelected) {
        //   1. input page id exists, given page is the current page.
        //   2. input page id does not exist or pageId = null.
        //   3. current page index = -1, no page has been selected.
        mVisiblePages.clear();

        // Index 0 is a provisional choice; it stays 0 even when every page is ignored, so callers
        // must range-check it against the visible list, as getCurrentPage does.
        mCurrentPageIndex = (noPageSelected) ? -1 : 0; // Preemptively set index to the first page.
        for (PageWrapper currentPage : mPages) {
            // Flags are cleared on every page, ignored ones included, so a page that was once
            // first or last does not keep the flag after being skipped.
            currentPage.setFirstPage(false);
            currentPage.setLastPage(false);

            if (currentPage.isIgnored()) {
                continue;
            }

            mVisiblePages.add(currentPage);

            // When pageId is null this matches only a page whose id is also null; otherwise the
            // preset index stands. With pages 1, 2, 4 visible and pageId of page 4, the index
            // becomes 2.
            boolean pageFound = Objects.equals(currentPage.getId(), pageId);
            if (pageFound) {
                mCurrentPageIndex = (mVisiblePages.size() - 1);
            }
        }

        int visiblePageCount = mVisiblePages.size();
        if (!mVisiblePages.isEmpty()) {
            mVisiblePages.get(0).setFirstPage(true);
            mVisiblePages.get(visiblePageCount - 1).setLastPage(true);
        }

        FormListener formListener = getDataRecordWrapper().getFormListener();
        if (formListener != null) {
            formListener.onPageListChanged();
        }

        // Maintain ignored state of the pages (ignore skipped pages) when there are no triggers.
        if (getTriggers().isEmpty()) {
            // This runs after the listener was notified and after the visible list was built, so
            // ignored flags it changes here are not reflected in mVisiblePages until a later
            // rebuild or page event.
            ignoreSkippedPages(0);
        }
    }

    /**
     * Process skip logic of a question (tied to page-id) and reset page-visibility state.
     * Steps performed in this method:
     * <ul>
     *     <li>check whether the next page of the page has changed as per its skip logic.</li>
     *     <li>update the ignored state of the following pages if it has changed.</li>
     *     <li>clear the answers of the following pages when clear-forward is enabled.</li>
     * </ul>
     * @param path current context of the question
     * @param autoAdvance when true, nothing is done unless the next page has changed
     */
    public void processSkipLogic(FormPath path, boolean autoAdvance) {
        PageWrapper pageToSkip = getDataRecordWrapper().findPage(path);
        // Pages outside the visible list are ignored or belong to another container, so their skip
        // logic has no effect here.
        if (!mVisiblePages.contains(pageToSkip)) {
            return;
        }

        // Computed before any state changes, because ignoreSkippedPages rewrites the ignored flags
        // this comparison relies on.
        boolean nextPageChanged = isNextPageChanged(pageToSkip);
        if (autoAdvance && !nextPageChanged) {
            return;
        }
        int pageIndex = FormUtils.getPageIndex(mPages, pageToSkip);

        if (nextPageChanged) {
            // getPageIndex may return a negative value for a page not in mPages; this clamps it so
            // the whole list is re-evaluated from the start.
            ignoreSkippedPages(pageIndex > 0 ? pageIndex : 0);
        }

        // Clear-forward wipes every later page in the full list, hidden or not, whenever this
        // point is reached, whether or not the next page changed.
        if (getDataRecordWrapper().clearForward() && pageIndex >= 0) {
            for (int i = pageIndex + 1; i < mPages.size(); i++) {
                PageWrapper page = mPages.get(i);
                page.clearAnswers();
            }
            FormListener formListener = getDataRecordWrapper().getFormListener();
            if (formListener != null) {
                formListener.onPageListChanged();
            }
        }
    }

    /**
     * Check if the next page of a page with skip logic differs from its next visible page.
     * @return true if the next page has changed
     */
    private boolean isNextPageChanged(PageWrapper page) {
        boolean nextPageChanged = false;
        // Pages without skip logic always report no change; their next page is fixed by list
        // order.
        if (page.containsSkip()) {
            PageWrapper nextPage = FormUtils.getNextPage(mVisiblePages, page);
            String pageId = page.getNextPageId();
            // A null target means the skip falls through to the next page in the full list, so a
            // change means some page after it is still hidden.
            if (null == pageId) {
                PageWrapper originalNextPage = FormUtils.getNextPage(mPages, page);
                nextPageChanged = !Objects.equals(nextPage, originalNextPage);
            } else {
                PageWrapper pageToJump = getPage(pageId);
                nextPageChanged = !Objects.equals(nextPage, pageToJump);
            }
        }
        return nextPageChanged;
    }

    /**
     * Walks forward from startIndex, first un-ignoring each page, then hiding and clearing every
     * page strictly between a skipping page and its target. With pages 0..4 and page 1 jumping to
     * page 4, pages 2 and 3 become ignored and scanning resumes at page 4.
     */
    private void ignoreSkippedPages(int startIndex) {
        for (int i = startIndex; i < mPages.size(); i++) {
            PageWrapper currentPage = mPages.get(i);
            currentPage.setIgnored(false);

            if (currentPage.containsSkip()) {

                // Compute the next-page for current page, then compute its index in the list of
                // all pages.
                PageWrapper nextPage = getPage(currentPage.getNextPageId());
                // A target that is missing or lies behind gives an index not greater than i, so
                // the inner loop hides nothing.
                int nextPageIndex = FormUtils.getPageIndex(mPages, nextPage);

                // All pages in-between the skipped page and the skip-to page, have to be
                // ignored now.
                for (int j = i + 1; j < nextPageIndex; j++) {

                    PageWrapper skippedPage = mPages.get(j);
                    skippedPage.setFirstPage(false);
                    skippedPage.setLastPage(false);
                    skippedPage.setIgnored(true); /* Tag the page as ignored. */
                    skippedPage.clearAnswers();
                }

                // Reset index to the skipped-to page when it lies ahead.
                if (nextPageIndex > i) {
                    // Set to one before the target because the loop increment moves onto the
                    // target, which must itself be processed and can carry its own skip.
                    i = nextPageIndex - 1;
                }
            }
        }
    }

    public PageWrapper findPage(FormPath path) {
        // The parent path walks through repeat-section rows to the nested container; the last
        // entry names the page within it.
        FormPath containerPath = path.getParent();
        String pageId = path.getLastEntry().getPageId();
        PagesContainer pagesContainer = findPagesContainer(containerPath);
        return pagesContainer.getPage(pageId);
    }

    private PagesContainer findPagesContainer(FormPath path) {
        PagesContainer pagesContainer = this;
        if (path != null) {
            for (FormPath.Entry entry : path.getEntries()) {
                // Each entry is assumed to name a repeat section; any other section type throws
                // ClassCastException, and an unknown page id throws NullPointerException.
                RepeatSectionWrapper section = (RepeatSectionWrapper) pagesContainer.getPage(entry.getPageId()).getSection(entry.getSectionId());
                pagesContainer = section.getRow(entry.getRowId());
            }
        }
        return pagesContainer;
    }

    /**
     * Handle a page event in this container, then forward it to the dataRecordWrapper which
     * notifies its listeners.
     *
     * @param event the page event
     */
    @Override
    public void notifyPageEvent(PageEvent event) {
        // Local visible-page state is updated before listeners hear the event, so they see the new
        // page list.
        onPageEvent(event);
        getDataRecordWrapper().notifyListeners(event);
    }

    @Override
    public void notifySectionEvent(SectionEvent event) {
        getDataRecordWrapper().notifySectionEvent(event);
    }

    private void onPageEvent(PageEvent event) {
        PageWrapper targetPage = event.getPage();

        if (!targetPage.isIgnored()) {
            // Scan original page list and insert in visible pages at proper index.
            int pageIndex = 0;
            for (PageWrapper currentPage : mPages) {
                PageWrapper visiblePage = null;
                if (pageIndex < mVisiblePages.size()) {
                    visiblePage = mVisiblePages.get(pageIndex);
                }

                // The target is already visible, so nothing is inserted twice.
                if (targetPage == visiblePage) {
                    break;
                } else if (currentPage == visiblePage) {
                    pageIndex++;
                } else if (currentPage == targetPage){
                    mVisiblePages.add(pageIndex, targetPage);
                    break;
                }
            }
        } else {
            mVisiblePages.remove(targetPage);
        }

        // First and last flags are recomputed over the whole visible list, since inserting or
        // removing a page can move both ends.
        for (int visiblePageIndex = 0; visiblePageIndex < mVisiblePages.size(); visiblePageIndex ++) {
            mVisiblePages.get(visiblePageIndex).setFirstPage(visiblePageIndex == 0);
            mVisiblePages.get(visiblePageIndex).setLastPage(visiblePageIndex == (mVisiblePages.size() - 1));
        }

        FormListener formListener = getDataRecordWrapper().getFormListener();
        if (formListener != null) {
            formListener.onPageListChanged();
            formListener.onErrorChanged();
        }
    }

    void onSectionEvent(SectionEvent event) {
        // Every section event counts as a modification, even those that do not notify the
        // listener.
        getDataRecordWrapper().setLastModified(new Date());
        SectionEvent.Action action = event.getAction();
        // Only these actions can change the error state the listener shows.
        if (action == SectionEvent.Action.SECTION_ERROR
                || action == SectionEvent.Action.SECTION_IGNORED_CHANGED
                || action == SectionEvent.Action.ROW_REMOVED
                || action == SectionEvent.Action.ROWS_REMOVED) {
            FormListener formListener = getDataRecordWrapper().getFormListener();
            if (formListener != null) {
                formListener.onErrorChanged();
            }
        }
    }

    @Override
    public boolean hasRequiredQuestion() {
        for (PageWrapper page : mPages) {
            if (!page.isIgnored() && page.hasRequiredQuestion()) {
                return true;
            }
        }
        return false;
    }

    public final List<PageWrapper> getPages() {
        return mPages;
    }

    public final PageWrapper getPage(String pageId) {
        return mPageLookup.get(pageId);
    }

    public final int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void setCurrentPageIndex(int pageIndex) {
        // Indexes outside the visible list are dropped silently; the current page, viewed state
        // and modified time stay as they were.
        if (pageIndex >= 0 && pageIndex < mVisiblePages.size()) {
            LogUtils.log(PagesContainer.class, Level.INFO, "From page " + getCurrentPageIndex() + " to " + pageIndex);
            mCurrentPageIndex = pageIndex;
            markCurrentPageViewed();
            getDataRecordWrapper().setLastModified(new Date());
        }
    }

    public PageWrapper getCurrentPage() {
        int currentPageIndex = getCurrentPageIndex();
        boolean validPageIndex = currentPageIndex >= 0 && currentPageIndex < mVisiblePages.size();
        return validPageIndex ? mVisiblePages.get(currentPageIndex) : null;
    }

    public final List<PageWrapper> getVisiblePages() { return mVisiblePages; }

    public boolean validateCurrentPageAndNotify() {
        return Validator.validateCurrentPage(this,
                page -> page.validateAndNotify());
    }

    public boolean validate() {
        return Validator.validate(
                this, page -> page.validate());
    }

    public boolean validateAndNotify() {
        return Validator.validate(
                this, page -> page.validateAndNotify());
    }

    public void markCurrentPageViewed() {
        int currentPageIndex = getCurrentPageIndex();
        if (mVisiblePages.isEmpty()
                || currentPageIndex < 0 || currentPageIndex >= mVisiblePages.size()) {
            return;
        }
        PageWrapper currentPage = mVisiblePages.get(currentPageIndex);
        currentPage.setViewed(true, getDataRecordWrapper().getStartTime());
    }

    /**
     * The sections of all pages in this container are searched for the given
     * sectionId. Only the first found section is returned.
     *
     * @param sectionId Unique Section ID.
     * @return Section found in the container, null if no object matching given sectionId.
     */
    public SectionWrapper getSection(String sectionId) {
        for (PageWrapper page : mPages) {
            for (SectionWrapper section : page.getSections()) {
                if (Objects.equals(section.getSectionId(), sectionId)) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * Find the first section with the given sectionId as a repeat section.
     *
     * @param sectionId Unique Section ID.
     * @return the repeat section found in the container
     * @throws IllegalArgumentException if no section matches the given sectionId
     */
    public RepeatSectionWrapper getRepeatSection(String sectionId) {
        for (PageWrapper page : mPages) {
            for (SectionWrapper section : page.getSections()) {
                if (Objects.equals(section.getSectionId(), sectionId)) {
                    // The first section with a matching id is cast without a type check; a
                    // non-repeat section throws ClassCastException instead of
                    // IllegalArgumentException.
                    return (RepeatSectionWrapper) section;
                }
            }
        }
        throw new IllegalArgumentException("Repeat section not found with id:" + sectionId);
    }

    public List<QuestionWrapper> getGeoStampQuestions() {
        List<QuestionWrapper> geoStampQuestions = new ArrayList<>();
        for (PageWrapper page : mPages) {
            geoStampQuestions.addAll(page.getGeoStampQuestions());
        }
        return geoStampQuestions;
    }

    /**
     * Create TriggerExperts and QuestionExperts and set them to their target
     * questions and sections. The experts are enqueued if autoTriggerExperts is
     * true. Ordering of trigger experts is maintained as-is (order of creation).
     *
     * If a form is being re-opened in edit mode and was submitted with protocol
     * version 5.14 or later, the enqueued experts are not executed here.
     *
     * @param autoTriggerExperts Traverse the tree structure of the form and
     *                           enqueue all the experts into autoTrigger
     *                           queue.
     *
     * @throws FormLoadException
     * @throws QuestionNotFoundException
     */
    void createExperts(boolean autoTriggerExperts) throws FormLoadException, QuestionNotFoundException {
        ExpertExecutor expertExecutor = new ExpertExecutor();
        createTriggerExperts(expertExecutor, autoTriggerExperts);
        createQuestionExperts(expertExecutor, autoTriggerExperts);

        String version = (getDataRecordWrapper().getDataRecordMetadata() != null)
                ? getDataRecordWrapper().getDataRecordMetadata().getSubmittedProtocolVersion() : null;
        // Experts always run for a new form. For an edit they run only if the submitted version
        // compares below 5.14; a missing version is passed to the compare as null.
        if (!getDataRecordWrapper().isEditRequested() || VersionUtils.compare(version, "5.14") < 0) {
            expertExecutor.executeExperts();
        }
    }

    private void createTriggerExperts(ExpertExecutor expertExecutor, boolean autoTriggerExperts) throws QuestionNotFoundException, FormLoadException {
        // Container-level triggers are created before section triggers, so their experts come
        // first in creation order.
        createTriggerExperts(getTriggers(), expertExecutor, autoTriggerExperts);

        // Section triggers are handled here for all sections except repeat sections.
        for (PageWrapper page : getPages()) {
            for (final SectionWrapper sectionWrapper : page.getSections()) {
                // Repeat-section triggers are skipped here; this loop adds no experts for them.
                if (!(sectionWrapper instanceof RepeatSectionWrapper)) {
                    final List<Trigger> triggers = sectionWrapper.getTriggers();
                    createTriggerExperts(triggers, expertExecutor, autoTriggerExperts);
                }
            }
        }
    }

    private void createTriggerExperts(List<Trigger> triggers,
                                      ExpertExecutor expertExecutor,
                                      boolean autoTriggerExperts)
            throws QuestionNotFoundException, FormLoadException {
        for (Trigger trigger : triggers) {
            // Dependencies are merged over every condition of the trigger, so each target's expert
            // listens to all questions any condition reads.
            Set<QuestionWrapper> qDependencies = new HashSet<>();
            Map<ConditionChecker, Map<AbstractWrapper, List<ActionExecutor>>> allActions = new LinkedHashMap<>();
            Set<AbstractWrapper> targets = new LinkedHashSet<>();
            Condition defaultCondition = null;

            for (Condition condition : trigger.getConditions()) {
                if (condition.getRulesContainer() == null) {
                    // A condition without rules is the default one; it is added after the others.
                    defaultCondition = condition;
                    continue;
                }

                ConditionChecker conditionChecker = new ConditionChecker(condition, this);
                qDependencies.addAll(conditionChecker.getQuestionDependencies());
                Map<AbstractWrapper, List<ActionExecutor>> actionsMap = createActionExecutorsMap(condition);
                targets.addAll(actionsMap.keySet());
                allActions.put(conditionChecker, actionsMap);
            }

            // The default condition is put into the ordered map last, so it is evaluated after
            // every rule-based condition.
            if (defaultCondition != null) {
                ConditionChecker conditionChecker = new ConditionChecker(defaultCondition, this);
                qDependencies.addAll(conditionChecker.getQuestionDependencies());
                Map<AbstractWrapper, List<ActionExecutor>> actionsMap = createActionExecutorsMap(defaultCondition);
                targets.addAll(actionsMap.keySet());
                allActions.put(conditionChecker, actionsMap);
            }

            // One expert is made per target, carrying one executor for each condition. Where a
            // condition has no action for this target the list is null.
            for (AbstractWrapper target : targets) {
                List<ConditionExecutor> conditionExecutors = new ArrayList<>();
                for (Map.Entry<ConditionChecker, Map<AbstractWrapper, List<ActionExecutor>>> entry : allActions.entrySet()) {
                    ConditionChecker conditionChecker = entry.getKey();
                    List<ActionExecutor> actionExecutors = entry.getValue().get(target);
                    conditionExecutors.add(new ConditionExecutor(conditionChecker, actionExecutors));
                }

                FormExpert<AbstractWrapper> triggerExpert = new TriggerExpert(target, conditionExecutors, qDependencies);

                // Register the expert with each question it depends on.
                for (QuestionWrapper qDependency : triggerExpert.getDependencies()) {
                    qDependency.addExpertDependency(triggerExpert);
                }

                if (autoTriggerExperts) {
                    expertExecutor.enqueueExpert(triggerExpert, triggerExpert.buildInitialEvent());
                }
                target.addExpert(triggerExpert);
                // The cast holds because the expert was built as a TriggerExpert just above.
                mTriggerQuestionExperts.add((TriggerExpert) triggerExpert);
            }

        }
    }

    private Map<AbstractWrapper, List<ActionExecutor>> createActionExecutorsMap(Condition condition) throws QuestionNotFoundException {
        // Insertion order keeps targets and their actions in the order the condition lists them.
        Map<AbstractWrapper, List<ActionExecutor>> actionsMap = new LinkedHashMap<>();
        for (Action action : condition.getActions()) {
            ActionExecutor actionExecutor = ActionExecutorFactory.createActionExecutor(action, this);
            AbstractWrapper target = actionExecutor.getTargetWrapper();

            List<ActionExecutor> actions = actionsMap.get(target);
            if (actions == null) {
                actions = new ArrayList<>();
                actionsMap.put(target, actions);
            }
            actions.add(actionExecutor);
        }
        return actionsMap;
    }

    public void addRecapQuestionExpert(RecapQuestionExpert expert) {
        mRecapQuestionExperts.add(expert);
    }

    public void addExceptionQuestion(QuestionWrapper question) {
        mExceptionQuestions.add(question);
    }

    public List<QuestionWrapper> getExceptionQuestions() { return mExceptionQuestions; }

    void addRecapDependencyQuestions(QuestionWrapper dependent) {
    }

    /**
     * Question experts are created for the questions of all pages, including repeat-section
     * rows and footers.
     *
     * @param expertExecutor Takes in the list of all experts.
     */
    private void createQuestionExperts(ExpertExecutor expertExecutor,
                                       boolean autoTrigger) throws FormLoadException {
        createQuestionExperts(this, expertExecutor, autoTrigger);
    }

    /**
     * Recurses into every row of each repeat section, since each row is itself a container.
     */
    private void createQuestionExperts(PagesContainer<?> parent,
                                       ExpertExecutor expertExecutor,
                                       boolean autoTrigger) throws FormLoadException {
        for (PageWrapper page : parent.getPages()) {
            for (SectionWrapper section : page.getSections()) {
                FooterWrapper footer = null;
                if (section instanceof RepeatSectionWrapper) {
                    RepeatSectionWrapper repeatSection = (RepeatSectionWrapper) section;
                    for (RowWrapper row : repeatSection.getRows()) {
                        createQuestionExperts(row, expertExecutor, autoTrigger);
                    }
                    footer = repeatSection.getFooter();
                } else if (section instanceof FlowSectionWrapper) {
                    for (QuestionWrapper question : ((FlowSectionWrapper) section).getQuestions()) {
                        QuestionExpertFactory.createQuestionExpert(
                                getDataRecordWrapper(), question, expertExecutor, autoTrigger);
                    }

                    // Template sections are flow sections that also have a footer, so their
                    // footers are handled after their body questions.
                    if (section instanceof TemplateSectionWrapper) {
                        footer = ((TemplateSectionWrapper) section).getFooter();
                    }
                }

                if (footer != null) {
                    for (QuestionWrapper question : (List<QuestionWrapper>) footer.getQuestions()) {
                        QuestionExpertFactory.createQuestionExpert(
                                getDataRecordWrapper(), question, expertExecutor, autoTrigger);
                    }
                }
            }
        }
    }

    @Override
    public final PagesContainer<?> getPagesContainer() {
        return this;
    }

    public abstract List<Trigger> getTriggers();

    private static class Validator {
        private static boolean validateCurrentPage(PagesContainer container,
                                                   Function1<PageWrapper, Boolean> callback) {
            PageWrapper currentPage = container.getCurrentPage();
            if ((currentPage != null) && !callback.invoke(currentPage)) {
                FormListener formListener = container.getDataRecordWrapper().getFormListener();
                if (formListener != null) {
                    formListener.onFormValidationError(currentPage);
                }
                return false;
            }
            return true;
        }

        /**
         * The current page is checked first so its error is reported before any other page's. If
         * it passes it is checked again in the loop below, and the first failing page stops
         * validation.
         */
        private static <T extends AbstractWrapper> boolean validate(PagesContainer<T> container,
                                                                    Function1<PageWrapper, Boolean> callback) {
            if (!validateCurrentPage(container, callback)) {
                return false;
            }

            List<PageWrapper> visiblePages = container.getVisiblePages();
            for (PageWrapper page : visiblePages) {
                DataRecordWrapper dataRecord = container.getDataRecordWrapper();
                if (!callback.invoke(page)) {
                    FormListener formListener = dataRecord.getFormListener();
                    if (formListener != null) {
                        formListener.onFormValidationError(page);
                    }
                    return false;
                }
            }

            return true;
        }
    }

}
