/*
 * Immutable description of a change to a section: the section, the action, and either a row index
 * or an item count. Each factory sets the value it does not take to zero, so a zero index or count
 * can mean "not supplied". The constructor is private, so only the two factories create events.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.SectionWrapper;

public class SectionEvent {
    private SectionWrapper mSection;
    private Action mAction;
    private int mIndex;
    private int mItemsCount;

    /**
     * The item count is left at zero.
     */
    public static SectionEvent withIndex(SectionWrapper section, Action action, int index) {
        return new SectionEvent(section, action, index, 0);
    }

    /**
     * The index is left at zero.
     */
    public static SectionEvent withItemsCount(SectionWrapper section, Action action, int itemsCount) {
        return new SectionEvent(section, action, 0, itemsCount);
    }

    private SectionEvent(SectionWrapper mSection, Action mAction, int mIndex, int mItemsCount) {
        this.mSection = mSection;
        this.mAction = mAction;
        this.mIndex = mIndex;
        this.mItemsCount = mItemsCount;
    }

    public SectionWrapper getSection() {
        return mSection;
    }

    public Action getAction() {
        return mAction;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    /**
     * The kinds of section change an event can report.
     */
    public enum Action {
        ROW_ADDED,
        ROW_REMOVED,
        ROWS_REMOVED,
        SECTION_IGNORED_CHANGED,
        SECTION_ERROR
    }
}
