package com.cytario.prontoforms.ui.form;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One part of the page list: MultiSectionAdapter joins these and hands each view type to the part
 * that declares it.
 */
public interface ViewHolderAdapter<VH extends RecyclerView.ViewHolder> {

    @NonNull
    VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    void onBindViewHolder(@NonNull VH holder, int position);

    int getItemCount();

    int getItemViewType(int position);

    /**
     * Must answer true for every type this part's getItemViewType can return, and for no type
     * another part creates.
     */
    boolean hasViewType(int viewType);
}
