/*
 * Base for the cursor-backed RecyclerView adapters of the filtered lists. It holds item click and
 * long-click listeners for subclasses to attach to their view holders, and the current filter
 * text, which highlightFilter bolds inside a given TextView. onCreateViewHolder calls
 * createFilteredViewHolder and then setListeners on the new holder, so subclasses build holders
 * and wire listeners in those two hooks.
 */
package com.cytario.prontoforms.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * Cursor adapter for the filtered lists: item click listeners and highlighting of the filter text.
 */
public abstract class FilteredAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewCursorAdapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    protected OnItemClickListener mItemClickListener;
    protected OnItemLongClickListener mItemLongClickListener;
    private String mFilter;

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    /**
     * Rebinds every row so visible rows run highlightFilter again with the new text; null turns
     * highlighting off.
     */
    public void setFilter(String filter) {
        mFilter = filter;
        notifyDataSetChanged();
    }

    /**
     * Shows the occurrences of the filter in the text view's text in bold.
     */
    public void highlightFilter(TextView textView) {
        CharSequence text = textView.getText();
        if (mFilter == null || text == null || text.length() == 0) {
            return;
        }
        // Both strings are lower-cased with the same locale, so matching ignores case; the match
        // offsets found here are applied to the original text.
        String lower = text.toString().toLowerCase(Locale.getDefault());
        String filter = mFilter.toLowerCase(Locale.getDefault());
        Spannable spannable = new SpannableString(text);
        // Each search resumes after the end of the previous match, so matches never overlap: "aa"
        // in "aaaa" bolds 0–2 and 2–4. The empty-filter test ends the loop at once, since an empty
        // filter would match at the same index forever.
        for (int i = lower.indexOf(filter); i >= 0 && !filter.isEmpty(); i = lower.indexOf(filter, i + filter.length())) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), i, i + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder is created before listeners are set, because setListeners needs the holder to
        // attach to.
        VH holder = createFilteredViewHolder(parent, viewType);
        setListeners(holder, viewType);
        return holder;
    }

    protected abstract VH createFilteredViewHolder(ViewGroup parent, int viewType);

    protected abstract void setListeners(VH holder, int viewType);
}
