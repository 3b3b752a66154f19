/*
 * Implements the search-record binding with a bit mask of which inputs changed, so executeBindings
 * applies only the affected view updates. Each setter stores its value, sets its bit under the
 * binding's lock, notifies property observers and requests a rebind. executeBindings copies and
 * clears the mask under the same lock, then works from the copy. The empty flag switches which of
 * the list and the message view is visible, and emptyText supplies the message.
 */
package com.cytario.prontoforms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

public class FragmentSearchDataRecordBindingImpl extends FragmentSearchDataRecordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentSearchDataRecordBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the ConstraintLayout root, 1 the RecyclerView and 2 the empty-message
        // TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentSearchDataRecordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.recyclerViewSearch.setTag(null);
        this.searchEmpty.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate-all bit. Both masks in executeBindings include it, so the
                // first pass sets both visibility and text.
                mDirtyFlags = 0x4L;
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

    // Binding variable ids: 1 = empty, 2 = emptyText
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            // Nothing checks the value against the id: a non-String for id 2, or a null for id 1,
            // throws when it is cast or unboxed.
            setEmptyText((String) variable);
        }
        else if (1 == variableId) {
            setEmpty((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setEmptyText(@Nullable String EmptyText) {
        this.mEmptyText = EmptyText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property id 2 are notified before the rebind and can read the new value
        // through getEmptyText.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setEmpty(boolean Empty) {
        this.mEmpty = Empty;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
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
            // The mask is copied and zeroed in one locked step, so a setter that runs during the
            // update sets a fresh bit and is handled on a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String emptyText = mEmptyText;
        boolean isEmpty = mEmpty;
        int searchEmptyVISIBLERecyclerViewSearchGONE = 0;
        int recyclerViewSearchVISIBLESearchEmptyGONE = 0;

        if ((dirtyFlags & 0x6L) != 0) {

            if ((dirtyFlags & 0x6L) != 0) {
                if(isEmpty) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

            // If isEmpty is true, searchEmpty is VISIBLE and the RecyclerView is GONE; if false,
            // the reverse. Exactly one of the two is shown.
            searchEmptyVISIBLERecyclerViewSearchGONE = ((isEmpty) ? (View.VISIBLE) : (View.GONE));
            recyclerViewSearchVISIBLESearchEmptyGONE = ((isEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.recyclerViewSearch.setVisibility(recyclerViewSearchVISIBLESearchEmptyGONE);
            this.searchEmpty.setVisibility(searchEmptyVISIBLERecyclerViewSearchGONE);
        }
        // Mask 0x5 is emptyText or invalidate-all. After only setEmpty(true), the copy is 0x2:
        // visibility is updated (0x2 & 0x6 is nonzero) but the text is left alone (0x2 & 0x5 is
        // 0).
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.searchEmpty, emptyText);
        }
    }
    /* dirty flags:
        0x1L: emptyText
        0x2L: empty
        0x4L: invalidate all
        0x8L to 0x40L: branch taken on empty
    */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
