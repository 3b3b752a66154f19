package com.cytario.prontoforms.ui

interface RecyclerViewItemClickListener<T> {
    fun onItemClick(item: T)

    /**
     * Called when the item has been long-clicked.
     *
     * @param item Data model of the long clicked row.
     * @return true if the callback consumed the long click event, false otherwise.
     */
    fun onItemLongClick(item: T): Boolean
}
