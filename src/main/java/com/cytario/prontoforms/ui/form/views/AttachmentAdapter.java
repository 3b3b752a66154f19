/*
 * Shows a list of attachments as rows of file name and size. setAttachments swaps in the backing
 * list, and the compression setting given at construction is passed to each attachment's size
 * lookup. Click and long-click handlers are set again on every bind, from whichever listener is
 * current at that moment.
 */
package com.cytario.prontoforms.ui.form.views;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.Attachment;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.RecyclerViewItemClickListener;

import java.util.Collections;
import java.util.List;

/**
 * Lists file attachments by name and size; taps and long presses go to the item listener.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

    private final int mPhotoCompression;
    /**
     * The list starts empty, so getItemCount is 0 until attachments are set.
     */
    private List<Attachment> mAttachments = Collections.emptyList();
    private RecyclerViewItemClickListener<Attachment> mListener;

    public AttachmentAdapter(int photoCompression) {
        mPhotoCompression = photoCompression;
    }

    public void setAttachments(List<Attachment> attachments) {
        // A null list becomes empty. Any other list is kept by reference, so later changes by the
        // caller show on the next bind.
        mAttachments = attachments != null ? attachments : Collections.emptyList();
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener<Attachment> listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Attachment attachment = mAttachments.get(position);
        holder.mName.setText(attachment.getFilename());
        // The displayed size depends on mPhotoCompression. formatShortFileSize turns the byte
        // count into a short readable form with a unit.
        holder.mSize.setText(Formatter.formatShortFileSize(holder.itemView.getContext(),
                attachment.getSize(mPhotoCompression)));
        // Holders are recycled, so their listeners are cleared when none is set. Otherwise a
        // reused row would keep calling a listener from an earlier bind.
        if (mListener == null) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
        } else {
            // Each lambda captures the attachment bound here, so a tap reports that row's item.
            // The long-click result returned by the listener decides whether the press is
            // consumed.
            holder.itemView.setOnClickListener(v -> mListener.onItemClick(attachment));
            holder.itemView.setOnLongClickListener(v -> mListener.onItemLongClick(attachment));
        }
    }

    @Override
    public int getItemCount() {
        return mAttachments.size();
    }

    /**
     * The two text views are looked up once, when the holder is created, and reused on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mSize;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.attachment_name);
            mSize = itemView.findViewById(R.id.attachment_size);
        }
    }
}
