package com.cytario.prontoforms.ui;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter backed by a Cursor. A null cursor yields zero items. Closing the cursor is up to the
 * caller.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    /**
     * Swap in a new Cursor and refresh the adapter. The old Cursor is not closed.
     * Nothing happens if the given Cursor is the one already set.
     *
     * @param newCursor The new cursor to be used.
     */
    public void swapCursor(Cursor newCursor) {
        if (mCursor == newCursor) {
            return;
        }
        mCursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * Returns the shared cursor moved to the given position, not a copy. Reading it after another
     * getItem call sees that other row.
     */
    public Cursor getItem(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }
}
