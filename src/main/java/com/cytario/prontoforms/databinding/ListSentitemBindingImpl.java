/*
 * Implements the sent-item row binding with one dirty bit per text field plus an invalidate-all
 * bit, so executeBindings rewrites only the TextViews whose value changed. Each setter stores its
 * String, sets its bit under the binding's lock, notifies observers with the field's property id
 * and requests a rebind. executeBindings takes and clears the mask under that lock, then tests
 * each view against its own bit combined with 0x10.
 */
package com.cytario.prontoforms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class ListSentitemBindingImpl extends ListSentitemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final FrameLayout mboundView0;

    public ListSentitemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the FrameLayout root, then 1 state, 2 name, 3 reference number and 4
        // last-updated, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ListSentitemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the parent constructor's parameter order, which is 4, 2, 3, 1 by
        // slot number.
        super(bindingComponent, root, 0
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            );
        this.lastUpdatedTextView.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameTextView.setTag(null);
        this.referenceNumberTextView.setTag(null);
        this.stateTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones start value with only 0x10. Every mask in executeBindings
                // includes that bit, so the first pass writes all four texts.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // Binding variable ids: 3 = lastUpdated, 4 = name, 5 = referenceNumber, 6 = state
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            // A value that is neither a String nor null throws ClassCastException here instead of
            // returning false.
            setLastUpdated((String) variable);
        }
        else if (5 == variableId) {
            setReferenceNumber((String) variable);
        }
        else if (4 == variableId) {
            setName((String) variable);
        }
        else if (6 == variableId) {
            setState((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLastUpdated(@Nullable String LastUpdated) {
        this.mLastUpdated = LastUpdated;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The property ids passed to notifyPropertyChanged match the ids that setVariable
        // dispatches on.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setReferenceNumber(@Nullable String ReferenceNumber) {
        this.mReferenceNumber = ReferenceNumber;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setName(@Nullable String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setState(@Nullable String State) {
        this.mState = State;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The mask is taken and zeroed in one locked step, so a setter that runs during the
            // update sets a fresh bit for the next pass.
            mDirtyFlags = 0;
        }
        String lastUpdated = mLastUpdated;
        String referenceNumber = mReferenceNumber;
        String name = mName;
        String state = mState;

        // Example: after setName and setState only, the copy is 0x4 | 0x8 = 0xC. Since 0xC & 0x14
        // and 0xC & 0x18 are nonzero, only the name and state views are rewritten.
        if ((dirtyFlags & 0x11L) != 0) {

            TextViewBindingAdapter.setText(this.lastUpdatedTextView, lastUpdated);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            TextViewBindingAdapter.setText(this.nameTextView, name);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            TextViewBindingAdapter.setText(this.referenceNumberTextView, referenceNumber);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            TextViewBindingAdapter.setText(this.stateTextView, state);
        }
    }
    /* dirty flags:
        0x1L: lastUpdated
        0x2L: referenceNumber
        0x4L: name
        0x8L: state
        0x10L: invalidate all
    */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
