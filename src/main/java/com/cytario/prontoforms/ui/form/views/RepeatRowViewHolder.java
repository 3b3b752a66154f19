/*
 * Shows one data row of a repeat table. Clicking the row reports its row id to the listener. Cells
 * backed by a yes/no question are shown as non-clickable checkboxes. bind fills every cell and
 * picks the background in priority order: selected, failing validation, exception category
 * colours, then plain white.
 */
package com.cytario.prontoforms.ui.form.views;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytario.forms.DataRecordNameResolver;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.api.models.formdefinitions.Cell;
import com.cytario.prontoforms.api.models.formdefinitions.Question;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionCategory;
import com.cytario.prontoforms.ui.ViewUtils;
import com.cytario.prontoforms.ui.form.OnRepeatRowSelectedListener;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.utils.FormUtils;

import java.util.List;

public class RepeatRowViewHolder extends AbstractRepeatRowViewHolder implements View.OnClickListener {

    public static RepeatRowViewHolder newInstance(ViewGroup parent, RepeatSectionWrapper sectionWrapper, int width, OnRepeatRowSelectedListener listener) {
        return new RepeatRowViewHolder(parent, sectionWrapper, width, listener);
    }

    private OnRepeatRowSelectedListener mListener;
    private RowWrapper mRow;

    protected RepeatRowViewHolder(ViewGroup parent, RepeatSectionWrapper sectionWrapper, int width, OnRepeatRowSelectedListener listener) {
        super(parent, sectionWrapper, width);
        this.mListener = listener;
        itemView.setOnClickListener(this);
    }

    /**
     * Returns null until the first bind.
     */
    public String getRowId() {
        return mRow == null ? null : mRow.getRowId();
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind are ignored.
        if (mRow == null) {
            return;
        }
        mListener.onRepeatRowSelected(getSectionWrapper(), mRow.getRowId());
    }

    @Override
    protected TextView createCell(Cell cell, ViewGroup parent) {
        // A CheckBox is a TextView, so it fits the cell reference. With clicks disabled on the
        // box, a tap falls through to itemView's click listener. If the question is not found, or
        // it is not yes/no, the base cell is used.
        if (cell.isDataSource("QuestionReference")) {
            Question question = FormUtils.findQuestion(getSectionWrapper().getSection().getPages(), cell.getDataQuestion());
            if (question != null && QuestionDataType.YESNO.isType(question.getDataConfiguration().getType())) {
                CheckBox checkBox = (CheckBox) LayoutInflater.from(itemView.getContext()).inflate(R.layout.repeat_checkbox, parent, false);
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setClickable(false);
                return checkBox;
            }
        }
        return super.createCell(cell, parent);
    }


    public void bind(RowWrapper row, boolean selected) {
        this.mRow = row;
        for (CellReference cellReference : getCellReferences()) {
            setCellAnswer(cellReference);
        }

        // Example: a selected row that also fails validation shows the selected background,
        // because selection is checked first.
        if (selected) {
            itemView.setBackgroundResource(R.drawable.list_selected);
        }
        else if (!mRow.validate()) {
            itemView.setBackgroundResource(R.drawable.row_error_background);
        }
        else {
            // Default row background or exception category background
            ValidationExceptionWrapper exceptionWrapper = mRow.getValidationExceptionWrapper();
            if (exceptionWrapper != null) {
                // The exception category is looked up by the index stored on the row's validation
                // exception.
                ValidationExceptionCategory exceptionCategory = mRow.getDataRecordWrapper().getExceptionCategory(exceptionWrapper.getExceptionCategoryIndex());

                int cellColor = ViewUtils.parseColorOrWhite(exceptionCategory.getBackgroundColor());
                int borderColor = ViewUtils.parseColorOrWhite(exceptionCategory.getBorderColor());
                LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(itemView.getContext(), R.drawable.row_error_background);
                // mutate gives this row its own drawable state, so recolouring does not change
                // other rows that use the same resource.
                drawable.mutate();
                ColorDrawable colorBorder = (ColorDrawable) drawable.findDrawableByLayerId(R.id.row_background_border);
                if (borderColor != colorBorder.getColor()) {
                    colorBorder.setColor(borderColor);
                }
                ColorDrawable colorMain = (ColorDrawable) drawable.findDrawableByLayerId(R.id.row_background_main);
                if (cellColor != colorMain.getColor()) {
                    colorMain.setColor(cellColor);
                }
                itemView.setBackground(drawable);
            }
            else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));

            }
        }
    }

    private void setCellAnswer(CellReference reference) {
        final Cell cell = reference.cell;
        final TextView textView = reference.textView;

        // Clears text left from a previously bound row, since holders are recycled.
        textView.setText(null);

        if (cell.isDataSource("Drel")) {
            final DataRecordStatus dataRecordStatus;
            // A missing row or missing metadata gives a null status to the name resolver.
            if (this.mRow == null || this.mRow.getDataRecordWrapper().getDataRecordMetadata() == null) {
                dataRecordStatus = null;
            } else {
                dataRecordStatus = this.mRow.getDataRecordWrapper().getDataRecordMetadata().getStatus();
            }

            final String value = DataRecordNameResolver.resolveExpression(itemView.getContext(), this.mRow, dataRecordStatus, cell.getDataExpression(), false);
            reference.textView.setText(value);
        }
        else if (cell.isDataSource("QuestionReference")) {
                final String questionRef = cell.getDataQuestion();

                // Only the first answer is shown. A null or empty list leaves the cell blank, or
                // the checkbox unchecked.
                final List<?> answers = this.mRow.getQuestion(questionRef).toQuestionAnswer().getAnswers();
                final Object firstAnswer = answers != null && !answers.isEmpty() ? answers.get(0) : null;

                TextView cellTextView = reference.textView;
                if (cellTextView instanceof CheckBox) {
                    ((CheckBox) cellTextView).setChecked(firstAnswer != null && (boolean) firstAnswer);
                } else {
                    // Non-checkbox cells show the answer's toString text.
                    cellTextView.setText(firstAnswer != null ? firstAnswer.toString() : null);
                }
            }
    }


}
