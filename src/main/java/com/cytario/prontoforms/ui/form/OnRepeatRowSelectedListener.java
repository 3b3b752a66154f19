/*
 * Callback reporting which keyed row of a repeat section was selected.
 */
package com.cytario.prontoforms.ui.form;

import com.cytario.forms.RepeatSectionWrapper;

public interface OnRepeatRowSelectedListener {
    void onRepeatRowSelected(RepeatSectionWrapper section, String key);
}
