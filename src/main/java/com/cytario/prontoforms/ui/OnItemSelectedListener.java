/*
 * Callback reporting a data source row and whether it is now selected.
 */
package com.cytario.prontoforms.ui;

import com.cytario.forms.DataSourceRow;

public interface OnItemSelectedListener {
    void onItemSelected(DataSourceRow row, boolean isSelected);
}
