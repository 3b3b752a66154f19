/*
 * Gathers form experts, each paired with the event that triggers it, into a queue. The queue is
 * sorted by FormExpert ordering, and onQuestionEvent is called on every entry. There are three
 * entry points: a page, a section, or an answered question. Page and section walks go through
 * sections, questions and repeat rows, queuing the experts of dirty wrappers and the dependency
 * experts whose target lies outside the common parent. The question entry follows dependencies
 * transitively through experts that change answers. A dependency expert is queued through these
 * paths only when it is first added to mTemporaryExperts.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.AbstractWrapper;
import com.cytario.forms.FlowSectionWrapper;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.forms.SectionWrapper;
import com.cytario.prontoforms.ui.form.FormPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpertExecutor {

    /**
     * Uses FormExpert.compareTo, which ranks by target wrapper and then by order().
     */
    private static final Comparator<Tuple<FormExpert<? extends AbstractWrapper>, QuestionEvent>> EXPERT_COMPARATOR = (lhs, rhs) -> lhs.first.compareTo(rhs.first);

    private List<Tuple<FormExpert<? extends AbstractWrapper>, QuestionEvent>> mExperts = new ArrayList<>();
    /**
     * Holds the dependency experts already queued. This stops duplicate queuing and ends recursion
     * when questions' experts target each other.
     */
    private Set<FormExpert<? extends AbstractWrapper>> mTemporaryExperts = new HashSet<>();

    public void executeExperts(PageWrapper page) {
        // The page's ignored flag is passed down. It suppresses dirty-wrapper experts but not the
        // dependency experts.
        enqueueExperts(page, page.getId(), page.isIgnored());
        executeExperts();
    }

    public void executeExperts(SectionWrapper sectionWrapper) {
        enqueueExperts(sectionWrapper, sectionWrapper.getSectionId(), sectionWrapper.isIgnored());
        executeExperts();
    }

    public void executeExperts(QuestionWrapper questionWrapper, AnswerProvider.AnswerOrigin origin) {
        // experts are enqueued only if current question has dependencies
        if (!questionWrapper.getExpertDependencies().isEmpty()) {
            enqueueDependencyExperts(questionWrapper, origin);
            executeExperts();
        }
    }

    private void enqueueExperts(PageWrapper page,
                                String pageId,
                                boolean ignored) {
        List<SectionWrapper> sections = page.getSections();
        for (SectionWrapper section : sections) {
            enqueueExperts(section, pageId, ignored);
        }
    }

    private void enqueueExperts(SectionWrapper section,
                                String pageId,
                                boolean ignored) {
        if (!ignored) {
            enqueueDirtyWrappersExperts(section);
        }
        if (section instanceof FlowSectionWrapper) {
            FlowSectionWrapper fsw = (FlowSectionWrapper) section;
            for (QuestionWrapper question : fsw.getQuestions()) {
                List<FormExpert<? extends AbstractWrapper>> expertDependencies = question.getExpertDependencies();
                for (FormExpert expertDependency : expertDependencies) {
                    FormPath target = expertDependency.getTargetWrapper().getPath();
                    FormPath source = question.getPath();
                    // Only a dependency whose source and target FormPath.isParentCommon does not
                    // report as sharing a parent under this page id is queued here, with a null
                    // origin.
                    if (!FormPath.isParentCommon(pageId, source, target)) {
                        enqueueDependencyExperts(question, expertDependency, null);
                    }
                }
                if (!ignored) {
                    enqueueDirtyWrappersExperts(question);
                }
            }
        } else if (section instanceof RepeatSectionWrapper) {
            RepeatSectionWrapper rsw = (RepeatSectionWrapper) section;
            // Each page of each repeat row gets its dirty experts queued and is then walked with
            // the outer page id, so nested paths are checked against that top page.
            for (RowWrapper row : rsw.getRows()) {
                List<PageWrapper> pages = row.getPages();
                for (PageWrapper page : pages) {
                    if (!ignored) {
                        enqueueDirtyWrappersExperts(page);
                    }
                    enqueueExperts(page, pageId, ignored);
                }
            }
        }
    }

    private void enqueueDirtyWrappersExperts(AbstractWrapper<? extends AbstractWrapper> wrapper) {
        // Returns early when the parent is ignored or the wrapper is not dirty. The dirty flag is
        // cleared before queuing, so a repeated walk does not queue these experts again.
        if (wrapper.getParent().isIgnored() || !wrapper.isDirty()) {
            return;
        }

        wrapper.setDirty(false);
        List<FormExpert<? extends AbstractWrapper>> experts = wrapper.getExperts();
        for (FormExpert<? extends AbstractWrapper> expert : experts) {
            // check if is a question, and if dependency conditions are met
            if (wrapper instanceof QuestionWrapper
                    && !((QuestionWrapper) wrapper).runExpert(expert, null)) {
                continue;
            }
            // One event is queued per dependency question, so an expert with three dependencies is
            // queued three times. Each event is marked answer-changed and carries the parent's
            // data-record-loading flag.
            Set<QuestionWrapper> dependencies = expert.getDependencies();
            for (QuestionWrapper question : dependencies) {
                enqueueExpert(expert, new QuestionEvent.Builder(question, wrapper.getParent().isDataRecordLoading())
                        .setAnswerChanged(true)
                        .build());
            }
        }
    }

    private void enqueueDependencyExperts(QuestionWrapper question, AnswerProvider.AnswerOrigin origin) {
        List<FormExpert<? extends AbstractWrapper>> expertDependencies = question.getExpertDependencies();
        for (FormExpert expert : expertDependencies) {
            enqueueDependencyExperts(question, expert, origin);
        }
    }

    private void enqueueDependencyExperts(QuestionWrapper question,
                                          FormExpert<? extends AbstractWrapper> expert,
                                          AnswerProvider.AnswerOrigin origin) {
        // The expert is queued only if runExpert allows it and Set.add returns true, meaning it
        // was not already recorded.
        if (question.runExpert(expert, origin) && mTemporaryExperts.add(expert)) {
            enqueueExpert(expert, new QuestionEvent.Builder(question, question.getParent().isDataRecordLoading())
                    .setAnswerChanged(true)
                    .build());

            AbstractWrapper target = expert.getTargetWrapper();
            // Only answer-changing experts propagate further. An ignored target that is not dirty
            // is marked dirty. A question target has its own dependency experts queued with the
            // same origin, chaining A to B to C.
            if (expert.changesAnswer()) {
                if (target.isIgnored() && !target.isDirty()) {
                    // some types of ignored sections' dirty flags are not set
                    // but if the sections' answer is altered, mark them as dirty
                    target.markWrappersDirty();
                } else if (target instanceof QuestionWrapper && target != question) { // do not recurse to own dependencies
                    enqueueDependencyExperts((QuestionWrapper) target, origin);
                }
            }
        }
    }

    /**
     * Adds the pair without checking for duplicates.
     */
    public void enqueueExpert(FormExpert<? extends AbstractWrapper> expert, QuestionEvent event) {
        mExperts.add(new Tuple<>(expert, event));
    }

    public void executeExperts() {
        // Collections.sort is stable, so experts that rank equal keep the order in which they were
        // queued.
        Collections.sort(mExperts, EXPERT_COMPARATOR);
        for (Tuple<FormExpert<? extends AbstractWrapper>, QuestionEvent> ev : mExperts) {
            FormExpert expert = ev.first;
            QuestionEvent event = ev.second;
            expert.onQuestionEvent(event);
        }
    }
}
