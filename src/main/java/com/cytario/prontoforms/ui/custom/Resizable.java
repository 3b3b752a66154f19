package com.cytario.prontoforms.ui.custom;

/**
 * A view holder whose width follows its column.
 */
public interface Resizable {
    /**
     * Called with the column's new width so the holder can match it.
     */
    void resize(int width);
}
