package com.cytario.prontoforms.ui;

/**
 * Interface for fields and view holders that can be bound to a data model
 */
public interface Bindable<D> {
    /**
     * Called to fill the field or view holder from the given model.
     */
    void bind(final D model);
}
