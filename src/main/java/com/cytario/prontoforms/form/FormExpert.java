/*
 * Base for rules that are bound to a target wrapper and react to question events raised by a set
 * of dependency questions. Subclasses implement onQuestionEvent and may override changesAnswer,
 * order and getInitialSender. compareTo ranks experts first by target wrapper and then by order(),
 * which sets their run order in ExpertExecutor.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.AbstractWrapper;
import com.cytario.forms.QuestionWrapper;

import java.util.HashSet;
import java.util.Set;

public abstract class FormExpert<AW extends AbstractWrapper> implements Comparable<FormExpert<? extends AbstractWrapper>>{

    static final int ORDER_NORMAL = 0;
    /**
     * Being lower than ORDER_NORMAL, a filter expert runs before a normal expert on the same
     * target.
     */
    static final int ORDER_FILTER = -1;

    private final AW mTargetWrapper;
    /**
     * setDependencies replaces the whole set, and addQuestionDependency adds to whichever set is
     * current.
     */
    private Set<QuestionWrapper> mDependencies = new HashSet<>();

    public FormExpert(AW targetWrapper) {
        mTargetWrapper = targetWrapper;
    }

    public AW getTargetWrapper() {
        return mTargetWrapper;
    }

    public Set<QuestionWrapper> getDependencies() {
        return mDependencies;
    }

    public void setDependencies(Set<QuestionWrapper> dependencies) {
        mDependencies = dependencies;
    }

    protected void addQuestionDependency(QuestionWrapper wrapper) {
        mDependencies.add(wrapper);
    }

    /**
     * Indicates expert changes answer of the target wrapper. If true, sequencing logic works a bit differently.
     */
    protected boolean changesAnswer() {
        return false;
    }

    public abstract void onQuestionEvent(QuestionEvent event);

    protected QuestionWrapper getInitialSender() {
        // Returns null unless a subclass overrides it. buildInitialEvent passes this value with
        // true as the builder's second argument and marks the answer as changed.
        return null;
    }

    public QuestionEvent buildInitialEvent() {
        return new QuestionEvent.Builder(getInitialSender(), true)
                .setAnswerChanged(true)
                .build();
    }

    @Override
    public int compareTo(FormExpert<? extends AbstractWrapper> another) {
        int result = mTargetWrapper.compareTo(another.getTargetWrapper());
        if (result == 0) {
            // Example: a filter expert (-1) and a normal expert (0) on the same target give -1, so
            // the filter expert sorts first.
            result = order() - another.order();
        }
        return result;
    }

    protected int order() {
        return ORDER_NORMAL;
    }
}
