/*
 * Base node for a tree of form wrappers. Each node keeps its parent and an order among siblings.
 * Most lookups, listener registration, event notification, validation tracking and state queries
 * are passed up the parent chain until an ancestor overrides them. compareTo sorts two nodes by
 * walking both ancestor chains from the root down and comparing order values. Each node also holds
 * its own list of experts and a dirty flag that callers set and read.
 */
package com.cytario.forms;

import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.form.FormExpert;
import com.cytario.prontoforms.form.PageEvent;
import com.cytario.prontoforms.form.SectionEvent;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * P is the parent's wrapper type, so getParent returns it without a cast.
 */
public abstract class AbstractWrapper<P extends AbstractWrapper> implements Comparable<AbstractWrapper> {

    /**
     * Parent that receives every call this class forwards; set once in the constructor.
     */
    final P mParent;
    /**
     * Position among siblings; compareTo subtracts these values to order nodes that share a
     * parent.
     */
    int mOrder;

    /**
     * Per-node experts; getExperts returns this same list, so callers that change it change this
     * node's experts.
     */
    private List<FormExpert<? extends AbstractWrapper>> mExperts = new ArrayList<FormExpert<? extends AbstractWrapper>>();
    private boolean mDirty;

    AbstractWrapper(P parent, int order) {
        mParent = parent;
        mOrder = order;
    }

    /**
     * Recursively used for all questions.
     */
    public QuestionWrapper findQuestion(String identifier) throws QuestionNotFoundException {
        return mParent.findQuestion(identifier);
    }

    /**
     * Recursively used to find ref questions.
     */
    public QuestionWrapper findQuestionByLabel(String label) throws QuestionNotFoundException {
        return mParent.findQuestionByLabel(label);
    }

    public abstract QuestionWrapper getQuestion(String identifier);

    /**
     * Finds a question wrapper in the same page (or same iteration) by a ref label.
     */
    public abstract QuestionWrapper getQuestionByLabel(String label);

    public final P getParent() {
        return mParent;
    }

    public PagesContainer<?> getPagesContainer() {
        return mParent.getPagesContainer();
    }

    public DataRecordWrapper getDataRecordWrapper() {
        return mParent.getDataRecordWrapper();
    }

    public boolean isDataRecordLoading() {
        return mParent.isDataRecordLoading();
    }

    public void registerEventListener(FormEventListener listener) {
        mParent.registerEventListener(listener);
    }

    public void unregisterEventListener(FormEventListener listener) {
        mParent.unregisterEventListener(listener);
    }

    public void notifySectionEvent(SectionEvent event) {
        mParent.notifySectionEvent(event);
    }

    public void notifyPageEvent(PageEvent event) {
        mParent.notifyPageEvent(event);
    }

    public void addValidationExceptionWrapper(ValidationExceptionWrapper exceptionWrapper) {
        mParent.addValidationExceptionWrapper(exceptionWrapper);
    }

    public boolean removeValidationExceptionWrapper(ValidationExceptionWrapper exceptionWrapper) {
        return mParent.removeValidationExceptionWrapper(exceptionWrapper);
    }

    /**
     * Default is null; a node has its own wrapper only if a subclass overrides this.
     */
    public ValidationExceptionWrapper getValidationExceptionWrapper() {
        return null;
    }

    public boolean isIgnored() {
        return mParent.isIgnored();
    }

    public boolean isViewed() {
        return mParent.isViewed();
    }

    public void addOpenFormItemId(String openFormID) {
        mParent.addOpenFormItemId(openFormID);
    }

    public boolean isInMemory() {
        return mParent.isInMemory();
    }

    @Override
    public int compareTo(AbstractWrapper other) {
        // Same instance is equal without building any chains.
        if (this == other) {
            return 0;
        }
        // Each chain runs from the node itself at index 0 up to its DataRecordWrapper at the last
        // index.
        final List<AbstractWrapper> thisHierarchy = new ArrayList<AbstractWrapper>();
        final List<AbstractWrapper> otherHierarchy = new ArrayList<AbstractWrapper>();
        addAllHierarchies(thisHierarchy, this);
        addAllHierarchies(otherHierarchy, other);
        // Walking from the end compares roots first, then their children, and so on downward.
        // Example: this is root, page order 2, question order 0 and other is root, page order 1,
        // question order 5; step 0 finds the same root, step 1 finds different pages and returns 2
        // - 1 = 1, so this sorts after.
        final int count = Math.min(thisHierarchy.size(), otherHierarchy.size());
        for (int i = 0; i < count; i++) {
            final AbstractWrapper thisWrapper = thisHierarchy.get(thisHierarchy.size() - 1
                    - i);
            final AbstractWrapper otherWrapper = otherHierarchy.get(otherHierarchy.size() - 1
                    - i);
            if (thisWrapper != otherWrapper) {
                return thisWrapper.mOrder - otherWrapper.mOrder;
            }
        }
        // All shared levels matched, so one node is an ancestor of the other; the shorter chain,
        // the ancestor, sorts first.
        if (thisHierarchy.size() < otherHierarchy.size()) {
            return -1;
        }
        if (thisHierarchy.size() > otherHierarchy.size()) {
            return 1;
        }
        return 0;
    }

    /**
     * Every chain must end in a DataRecordWrapper; a chain that reaches a null parent before one
     * fails inside getParent.
     */
    private static void addAllHierarchies(List<AbstractWrapper> output, AbstractWrapper wrapper) {
        output.add(wrapper);
        if (wrapper instanceof DataRecordWrapper) {
            // No further parents.
            return;
        }
        addAllHierarchies(output, wrapper.getParent());
    }

    public abstract FormPath getPath();

    public void addExpert(FormExpert<? extends AbstractWrapper> expert) {
        mExperts.add(expert);
    }

    public List<FormExpert<? extends AbstractWrapper>> getExperts() {
        return mExperts;
    }

    public abstract void markWrappersDirty();

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    public boolean isDirty() {
        return mDirty;
    }

    /**
     * Default is null; subclasses that know a question order supply the next one.
     */
    public QuestionWrapper getNextQuestion(QuestionWrapper from) {
        return null;
    }

    /**
     * Returns true if this section or page includes a question with mandatory == true (even if
     * calculated at runtime).
     */
    public abstract boolean hasRequiredQuestion();
}
