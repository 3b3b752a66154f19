/*
 * Base list fragment that tracks which data record rows are selected, by adapter position, and
 * drives a contextual action mode from that selection. A long click toggles a row, redraws the
 * list and starts, refreshes or finishes the action mode; finishing it clears every selection.
 * Selections survive recreation through the saved state bundle. The host is told when the mode is
 * created or destroyed, and subclasses supply the menu, item click handling and loader.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DataRecordListFragment extends FilteredListFragment implements ActionMode.Callback, MultiSelectAction, FilteredAdapter.OnItemLongClickListener {

    private static final String STATE_SELECTED_ITEM_IDS = "prontoforms.selected_item_ids";

    /**
     * onAttach casts the context to this type, so a host that does not implement it throws
     * ClassCastException.
     */
    interface Listener {
        void onActionModeCreated();
        void onActionModeDestroyed();
    }

    protected ActionMode mActionMode;
    private Listener mListener;
    /**
     * Maps adapter position to selected state; deselecting stores false rather than removing the
     * key, so readers must check values, not size.
     */
    private SparseBooleanArray mCheckedItems = new SparseBooleanArray();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mListener = (Listener)context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            List<Integer> selectedItemArrray = savedInstanceState.getIntegerArrayList(STATE_SELECTED_ITEM_IDS);
            if (selectedItemArrray != null) {
                for (int i = 0; i < selectedItemArrray.size(); ++i) {
                    mCheckedItems.put(selectedItemArrray.get(i),true);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ArrayList<Integer> selectedItemArrray = new ArrayList(mCheckedItems.size());
        for (int index = 0; index < mCheckedItems.size(); ++index) {
            if(mCheckedItems.valueAt(index))
                selectedItemArrray.add(mCheckedItems.keyAt(index));
        }

        outState.putIntegerArrayList(STATE_SELECTED_ITEM_IDS,selectedItemArrray);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a resume, restored or kept selections bring the action mode back, and no
        // selections finish it.
        updateContextualOptions();
    }

    @Override
    public void onRemoveFromParent() {
        super.onRemoveFromParent();

        clearContextualOptions();
    }

    @Override
    public boolean onItemLongClick(int position) {
        toggleItemSelection(position);

        return true;
    }

    @Override
    public void onFilterChanged() {
        super.onFilterChanged();

        // Finishing the mode runs onDestroyActionMode, which clears the selection; with no mode
        // active the selection is left as is.
        clearContextualOptions();
    }

    protected void clearContextualOptions() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * Called when the action mode is created; startActionMode() was called
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(getActionModeMenu(), menu);
        mListener.onActionModeCreated();
        return true;
    }

    protected abstract int getActionModeMenu();

    /**
     * Called each time the action mode is shown. Always called after onCreateActionMode, but
     * may be called multiple times if the mode is invalidated.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int count = getSelectedItemsCount();

        // Example: positions 2 and 5 selected give the title "2 " plus the selected label and hide
        // email, which shows only for one row. The menu must contain an email item.
        mode.setTitle(count + " " + getString(R.string.ContextMenuSelected));
        MenuItem item = menu.findItem(R.id.email);
        item.setVisible(count == 1);
        return true; // Return false if nothing is done
    }

    /**
     * Called when the user selects a contextual menu item
     */
    @Override
    public abstract boolean onActionItemClicked(ActionMode mode, MenuItem item);

    @Override
    public abstract Loader onCreateLoader(int id, Bundle args);

    /**
     * Called when the user exits the action mode
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears before notifying so every checkmark redraws hidden; nulling mActionMode lets the
        // next selection start a new mode.
        clearChoices();
        getAdapter().notifyDataSetChanged();

        mActionMode = null;

        mListener.onActionModeDestroyed();
    }

    @Override
    public void toggleItemSelection(int position) {
        // Flips the stored state for this position, then updates the action mode so its title
        // count follows the change.
        mCheckedItems.put(position, !isItemSelected(position));
        getAdapter().notifyDataSetChanged();

        updateContextualOptions();
    }

    @Override
    public boolean isItemSelected(int position) {
        return mCheckedItems.get(position);
    }

    /**
     * Starts the mode on the first selection and invalidates it so onPrepareActionMode recomputes
     * title and menu; with none selected it finishes the mode.
     */
    private void updateContextualOptions() {
        if (isItemsSelected()) {
            if (mActionMode == null) {
                mActionMode = ((AppCompatActivity)this.getActivity()).startSupportActionMode(this);
            }
            mActionMode.invalidate();
        }
        else {
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        }
    }

    /**
     * Counts true values, not keys, since deselected positions stay in the array as false.
     */
    protected final int getSelectedItemsCount() {
        int count = 0;
        for (int index = 0; index < mCheckedItems.size(); ++index) {
            if (mCheckedItems.valueAt(index)) {
                count++;
            }
        }
        return count;
    }

    // TODO: refactor
    private boolean isItemsSelected() {
        // Returns true at the first true value; an IllegalStateException while iterating is
        // treated as no selection.
        int index = 0;
        try {
            for (; index < mCheckedItems.size(); ++index) {
                if (mCheckedItems.valueAt(index)) {
                    return true;
                }
            }
        }
        catch(IllegalStateException ex) {
            return false;
        }
        return false;
    }

    protected final List<DataRecordMetadata> getSelectedItems() {
        List<DataRecordMetadata> selectedItems = new ArrayList<>();
        // The adapter must be a DataRecordMetadataAdapter; only positions below its current item
        // count are checked, so a stored position past the end is left out.
        DataRecordMetadataAdapter adapter = (DataRecordMetadataAdapter) getAdapter();
        int size = adapter.getItemCount();
        for (int index = 0; index < size; ++index) {
            boolean checked = mCheckedItems.get(index);
            if (checked) {
                selectedItems.add(adapter.getMetadataItem(index));
            }
        }
        return selectedItems;
    }

    public SparseBooleanArray getCheckedItems(){
        // Returns the fragment's own array, so changes made by a caller alter the selection.
        return mCheckedItems;
    }

    protected void clearChoices() {
        mCheckedItems.clear();
    }

}
