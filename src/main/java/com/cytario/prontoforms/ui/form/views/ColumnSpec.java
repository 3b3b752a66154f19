/*
 * Plain holder that pairs a Column with its width, minimum width and expandable flag.
 */
package com.cytario.prontoforms.ui.form.views;

import com.cytario.prontoforms.api.models.formdefinitions.Column;

public class ColumnSpec {
    public Column column;
    public int width;
    public int minWidth;
    public boolean expandable;
}
