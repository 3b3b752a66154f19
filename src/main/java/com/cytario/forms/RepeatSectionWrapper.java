/*
 * Holds the rows of a repeatable form section in an ordered list, plus an optional footer. Every
 * add or remove of a row runs the same steps: it checks the row count again, notifies listeners,
 * sets the footer's order to the row count and refreshes the footer's answers. Validation runs
 * each row and then the footer. The row-count check also goes into repeat sections nested inside
 * each row's pages. Column layout measures columns in priority order, drops those that do not fit,
 * shares out the spare width and returns them in their original order.
 */
package com.cytario.forms;

import android.content.res.Resources;

import com.icf.icfsightline.R;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.Footer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.datarecords.Row;
import com.cytario.prontoforms.api.models.formdefinitions.Column;
import com.cytario.prontoforms.api.models.formdefinitions.Section;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.AnswerProvider;
import com.cytario.prontoforms.form.SectionEvent;
import com.cytario.prontoforms.ui.PixelUtil;
import com.cytario.prontoforms.ui.form.ValidationExceptionWrapper;
import com.cytario.prontoforms.ui.form.views.ColumnSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

import org.slf4j.event.Level;

public class RepeatSectionWrapper extends SectionWrapper {

    /**
     * List position is the row's index: it is the index sent with row events, and the footer's
     * order is set from the list's size.
     */
    private List<RowWrapper> mRows = new ArrayList<>();
    /**
     * Null when the section definition has no footer, so every use of the footer checks for null
     * first.
     */
    private RepeatSectionFooterWrapper mFooter;

    public RepeatSectionWrapper(PageWrapper pageWrapper, Section section, int order, AnswerProvider.AnswerOrigin answerOrigin) {
        super(pageWrapper, section, order);
        if (section.getFooter() != null) {
            // The row list is still empty here, so the footer starts with order 0;
            // updateFooterOrder keeps it equal to the row count from then on.
            this.mFooter = new RepeatSectionFooterWrapper(this, section.getFooter(), mRows.size(), answerOrigin);
        }
        // The count is checked at construction, so a section that needs rows starts with an error;
        // for example, minRows 2 with no rows sets the minimum message at once.
        setError(validateRowsCount());
    }

    public static final String TYPE = "Repeat";

    public List<RowWrapper> getRows() {
        return mRows;
    }

    public boolean containsRow(String rowId) {
        return indexOf(rowId) != -1;
    }

    /**
     * Linear search that returns the first row with a matching id, or -1 when no row has it.
     */
    public int indexOf(String rowId) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i).getRowId().equals(rowId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index out of range gives null instead of throwing.
     */
    public RowWrapper getRow(int index) {
        return index >= 0 && index < mRows.size() ? mRows.get(index) : null;
    }

    /**
     * rowId is the receiver of equals, so it must not be null.
     */
    public RowWrapper getRow(String rowId) {
        for (RowWrapper rowWrapper : mRows) {
            if (rowId.equals(rowWrapper.getRowId())) {
                return rowWrapper;
            }
        }
        return null;
    }

    public RepeatSectionFooterWrapper getFooter() {
        return mFooter;
    }

    /**
     * A flag that is not set counts as allowed; only an explicit false denies it. canEdit and
     * canDelete follow the same rule.
     */
    public boolean canAdd() {
        return mSection.getCanAdd() == null || mSection.getCanAdd();
    }

    public boolean canEdit() {
        return mSection.getCanEdit() == null || mSection.getCanEdit();
    }

    public boolean canDelete() {
        return mSection.getCanDelete() == null || mSection.getCanDelete();
    }

    public List<QuestionAnswer> getQuestionAnswers(String questionName) {
        // The result runs parallel to mRows, so the answer at position i belongs to row i.
        List<QuestionAnswer> answers = new ArrayList<>(mRows.size());
        for (RowWrapper row : mRows) {
            QuestionWrapper question = row.getQuestion(questionName);
            answers.add(question.toQuestionAnswer());
        }
        return answers;
    }

    @Override
    com.cytario.prontoforms.api.models.datarecords.Section createDataRecordSection(DataRecordMetadata.DataRecordFormat format) {
        com.cytario.prontoforms.api.models.datarecords.Section section = super.createDataRecordSection(format);
        // When the base class builds no section, neither rows nor the footer are written.
        if (section == null) {
            return null;
        }
        List<Row> rows = new ArrayList<>(mRows.size());
        section.setRows(rows);
        for (RowWrapper row : mRows) {
            rows.add(row.createDataRecordRow(format));
        }
        if (mFooter != null) {
            section.setFooter(mFooter.createDataRecordFooter(format));
        }
        return section;
    }

    @Override
    public boolean hasRequiredQuestion() {
        // The section counts as required if any row or the footer has a required question.
        for (RowWrapper row : mRows) {
            if (row.hasRequiredQuestion()) {
                return true;
            }
        }
        if (mFooter != null) {
            if (mFooter.hasRequiredQuestion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    void addValidationExceptionWrappers() {
        if (mFooter != null) {
            // Footer question wrappers are registered on this section directly, while each row
            // registers its own wrappers.
            for (QuestionWrapper question : mFooter.getQuestions()) {
                ValidationExceptionWrapper validationExceptionWrapper = question.getValidationExceptionWrapper();
                if (validationExceptionWrapper != null) {
                    addValidationExceptionWrapper(validationExceptionWrapper);
                }
            }
        }
        for (RowWrapper row : mRows) {
            row.addValidationExceptionWrappers();
        }
    }

    @Override
    void removeValidationExceptionWrappers() {
        if (mFooter != null) {
            for (QuestionWrapper question : mFooter.getQuestions()) {
                ValidationExceptionWrapper validationExceptionWrapper = question.getValidationExceptionWrapper();
                if (validationExceptionWrapper != null) {
                    removeValidationExceptionWrapper(validationExceptionWrapper);
                }
            }
        }
        for (RowWrapper row : mRows) {
            row.removeValidationExceptionWrappers();
        }
    }

    @Override
    public void clearAnswers() {
        // Like removeRow, this removes the rows' validation wrappers and experts, and sends a row
        // event.
        removeAllRows();
        // The footer is cleared after the rows are gone, so its answers end empty rather than
        // being recomputed from rows.
        if (mFooter != null) {
            mFooter.clearAnswers();
        }
    }

    @Override
    public void updateDate(Date date) {
        // The date is passed to every page of every row, then to the footer.
        for (RowWrapper row : mRows) {
            for (PageWrapper page : row.getPages()) {
                page.updateDate(date);
            }
        }
        if (mFooter != null) {
            mFooter.updateDate(date);
        }
    }

    @Override
    public QuestionWrapper getQuestion(String name) {
        // Only footer questions are found by name here; row questions are reached through
        // getRow(...).getQuestion.
        if (mFooter != null) {
            return mFooter.getQuestion(name);
        }
        return null;
    }

    @Override
    public QuestionWrapper getQuestionByLabel(String label) {
        if (mFooter != null) {
            return mFooter.getQuestionByLabel(label);
        }
        return null;
    }

    @Override
    public boolean hasError() {
        // The section's own error, such as a row-count message, is checked first, then the rows,
        // then the footer.
        if (super.hasError()) {
            return true;
        }
        for (RowWrapper row : mRows) {
            if (row.hasError()) {
                return true;
            }
        }
        if (mFooter != null) {
            if (mFooter.hasError()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean validate() {
        // Entries are checked without notifying anyone. The count check uses the static overload,
        // so nested repeat sections must also have an allowed number of rows.
        return Validator.validate(this, RowWrapper::validate, FooterWrapper::validate) && validateRowsCount(this) == null;
    }

    @Override
    public boolean validateAndNotify() {
        // When any row or the footer fails, the generic repeat-entry message replaces any count
        // message. The count is checked only after all entries pass.
        boolean error = !Validator.validate(this, RowWrapper::validateAndNotify, FooterWrapper::validateAndNotify);
        if (error) {
            setError(Constants.getContext().getString(R.string.validation_repeat_entry_message));
            return false;
        }
        String rowsCountError = validateRowsCount(this);
        setError(rowsCountError);
        return rowsCountError == null;
    }

    public int getFullWidth() {
        // Width -1 means no limit, so no column is dropped and no spare width is added; the result
        // is the sum of the minimum widths in pixels.
        return measureColumns(mSection.getLayout().getColumns(), -1).stream()
                .mapToInt(columnSpec -> columnSpec.width)
                .sum();
    }

    /**
     * Example with widthPx 300 and columns in priority order A (min 100), B (min 150, expandable)
     * and C (min 100). A brings the total to 100 and B to 250. C would reach 350, so the loop
     * stops there. One column is expandable and 50 px remain, so A gets 100 and B gets 200. The
     * specs are then put back into the input order.
     */
    public List<ColumnSpec> measureColumns(List<Column> columns, int widthPx) {
        List<ColumnSpec> columnSpecs = new ArrayList<>();
        int expandableColumns = 0;
        int totalWidth = 0;

        for (Column column : getColumnsByPriority(columns)) {
            ColumnSpec columnSpec = new ColumnSpec();
            columnSpec.column = column;
            // getMinWidth works in dp, which is converted to pixels here.
            columnSpec.minWidth = PixelUtil.dpToPx(getMinWidth(column));
            // A column with no minimum width is treated as expandable.
            columnSpec.expandable = columnSpec.column.getExpandable() || columnSpec.minWidth == 0;
            // The loop stops at the first column that does not fit, so lower-priority columns
            // after it are dropped even if they would have fit.
            if (widthPx >= 0 && totalWidth + columnSpec.minWidth > widthPx) {
                // The first column is always kept, shrunk to the available width
                if (columnSpecs.isEmpty()) {
                    // Only the first column reaches this branch, with a total of 0, so its width
                    // becomes the whole available width.
                    columnSpec.minWidth = widthPx - totalWidth;
                } else {
                    break;
                }
            }
            totalWidth += columnSpec.minWidth;
            if (columnSpec.expandable) {
                expandableColumns++;
            }
            columnSpecs.add(columnSpec);
        }

        // Without expandable columns the spare width is shared by all columns
        int expandAll;
        if (expandableColumns == 0) {
            expandableColumns = columnSpecs.size();
            expandAll = 1;
        } else {
            expandAll = 0;
        }

        int remainingWidth = Math.max(0, widthPx - totalWidth);
        // Integer division leaves the remainder unassigned; for example, 50 px over 3 columns
        // gives 16 each and leaves 2 px unused. The zero check also covers an empty column list.
        int bonus = remainingWidth > 0 && expandableColumns != 0 ? remainingWidth / expandableColumns : 0;

        for (ColumnSpec columnSpec : columnSpecs) {
            if (columnSpec.expandable || expandAll != 0) {
                columnSpec.width = columnSpec.minWidth + bonus;
            } else {
                columnSpec.width = columnSpec.minWidth;
            }
        }

        // Priority order was only used to decide which columns fit; callers get the columns in
        // their layout order.
        return getColumnSpecsByOriginalIndex(columnSpecs, columns);
    }

    /**
     * A container needs at least its own minimum or its widest row, where a row's width is the sum
     * of its columns' minimums, worked out recursively. Example: a container with min 80 and rows
     * of [40, 50] and [30] gets max(80, 90, 30) = 90.
     */
    private int getMinWidth(Column column) {
        int minWidth = column.getMinWidth();
        if (column.getType().equals("Container")) {

            for (com.cytario.prontoforms.api.models.formdefinitions.Row row : column.getRows()) {
                int rowWidth = 0;

                for (Column c : row.getColumns()) {
                    rowWidth += getMinWidth(c);
                }
                minWidth = Math.max(minWidth, rowWidth);
            }
        }

        return minWidth;
    }

    /**
     * Sections that are not repeat sections give null. A repeat section's own count is checked
     * before each section on each page of each row, depth first, and the first message found is
     * returned.
     */
    private static String validateRowsCount(SectionWrapper sectionWrapper) {
        if (!(sectionWrapper instanceof RepeatSectionWrapper)) {
            return null;
        }
        RepeatSectionWrapper repeatSectionWrapper = (RepeatSectionWrapper) sectionWrapper;

        String errorMessage = repeatSectionWrapper.validateRowsCount();
        if (errorMessage != null) {
            return errorMessage;
        }

        for (RowWrapper row : repeatSectionWrapper.getRows()) {
            for (PageWrapper page : row.getPages()) {
                for (SectionWrapper section : page.getSections()) {
                    errorMessage = validateRowsCount(section);
                    if (errorMessage != null) {
                        return errorMessage;
                    }
                }
            }
        }

        return null;
    }

    /**
     * When both limits fail, which needs minRows greater than maxRows, the maximum message
     * overwrites the minimum one. Example: minRows 3 with 1 row joins the actual-count text and
     * the required text with a space.
     */
    private String validateRowsCount() {
        String error = null;
        Integer minRows = getSection().getMinRows();
        List<RowWrapper> rows = getRows();
        if (minRows != null && rows.size() < minRows) {
            Resources resources = Constants.getContext().getResources();
            String minimumRequiredText = resources.getQuantityString(
                    R.plurals.validation_repeat_section_minimum_required,
                    minRows,
                    minRows);
            String minimumActualText = resources.getQuantityString(
                    R.plurals.validation_repeat_section_minimum_actual,
                    rows.size(),
                    rows.size());
            error = minimumActualText + " " + minimumRequiredText;
        }

        Integer maxRows = getSection().getMaxRows();
        if (maxRows != null && rows.size() > maxRows) {
            int text = R.plurals.validation_repeat_section_maximum;
            // The plural form is chosen by the current row count; that count and maxRows are the
            // format arguments.
            error = Constants.getContext().getResources().getQuantityString(text, rows.size(), rows.size(), maxRows);
        }

        return error;
    }

    /**
     * Listeners are notified on every call, even when the error has not changed.
     */
    public void setError(String error) {
        this.mError = error;
        notifyError();
    }

    /**
     * Sorts a copy in ascending priority, so the lowest value comes first. Collections.sort is
     * stable, so columns with equal priority keep their layout order.
     */
    private List<Column> getColumnsByPriority(List<Column> columns) {
        List<Column> clone = new ArrayList<>(columns);
        Collections.sort(clone, (Column c1, Column c2) -> {
            return c1.getPriority() - c2.getPriority();
        });
        return clone;
    }

    private List<ColumnSpec> getColumnSpecsByOriginalIndex(List<ColumnSpec> columnSpecs, List<Column> originalColumns) {
        List<ColumnSpec> copy = new ArrayList<>(columnSpecs);
        // indexOf compares Column objects with equals, so each spec returns to its column's place
        // in the input list.
        Collections.sort(copy, (ColumnSpec s1, ColumnSpec s2) -> originalColumns.indexOf(s1.column) - originalColumns.indexOf(s2.column));
        return copy;
    }

    public RowWrapper addNewRow(boolean createExperts, boolean rebind, String rowId, AnswerProvider.AnswerOrigin answerOrigin) throws FormLoadException, QuestionNotFoundException {
        LogUtils.log(RepeatSectionWrapper.class, Level.DEBUG, "Creating repeat row with id: " + rowId);
        // A new row always goes at the end, and its index is the size of the list before the
        // insert.
        int index = mRows.size();
        RowWrapper rowWrapper = new RowWrapper(this, index, rowId, answerOrigin);
        addRow(index, rowWrapper);
        // Experts are created only after the row is in the list and the listeners have been
        // notified.
        if (createExperts) {
            rowWrapper.createExperts(rebind);
        }
        return rowWrapper;
    }

    private void addRow(int index, RowWrapper rowWrapper) {
        // The steps run in order: insert, check the count, notify with the new index, then update
        // the footer's order and answers so the footer sees the new row.
        mRows.add(index, rowWrapper);
        setError(validateRowsCount());
        notifyListeners(SectionEvent.Action.ROW_ADDED, index);
        updateFooterOrder();
        updateFooterAnswers();
    }

    public void removeAllRows() {
        // Inter-page experts are removed from every row before any row leaves the list.
        for (RowWrapper row : mRows) {
            row.removeInterPageExperts();
        }
        int rowCount = mRows.size();
        Iterator<RowWrapper> iterator = mRows.iterator();
        // The iterator's remove lets rows be dropped while the list is being walked.
        while (iterator.hasNext()) {
            RowWrapper rowWrapper = iterator.next();
            LogUtils.log(RepeatSectionWrapper.class, Level.DEBUG, "Deleting repeat row with id: " + rowWrapper.getRowId());
            iterator.remove();
            rowWrapper.removeValidationExceptionWrappers();
        }
        setError(validateRowsCount());
        // One ROWS_REMOVED event carries the number of rows removed, instead of sending one event
        // per row.
        notifySectionEvent(SectionEvent.withItemsCount(RepeatSectionWrapper.this, SectionEvent.Action.ROWS_REMOVED, rowCount));
        updateFooterOrder();
        updateFooterAnswers();
    }

    public RowWrapper removeRow(String rowId) {
        // Returns null when no row has the id, and nothing else changes in that case.
        int rowIndex = indexOf(rowId);
        if (rowIndex == -1) {
            LogUtils.log(RepeatSectionWrapper.class, Level.INFO, "Cannot find row to delete");
            return null;
        }
        LogUtils.log(RepeatSectionWrapper.class, Level.DEBUG, "Deleting repeat row with id: " + rowId);
        RowWrapper rowWrapper = mRows.remove(rowIndex);
        rowWrapper.removeValidationExceptionWrappers();
        rowWrapper.removeInterPageExperts();
        setError(validateRowsCount());
        // The index sent is the row's position before it was removed.
        notifyListeners(SectionEvent.Action.ROW_REMOVED, rowIndex);
        updateFooterOrder();
        updateFooterAnswers();
        return rowWrapper;
    }

    /**
     * Moves the row at firstIndex to secondIndex one neighbour at a time, so the rows between shift
     * by one as a drag shows them. Each step swaps both list positions and the rows' stored order
     * values so the two stay consistent; it sends no event and does not revalidate, since the
     * count does not change.
     */
    public boolean swap(int firstIndex, int secondIndex) {
        if (firstIndex < 0 || firstIndex >= mRows.size()) return false;
        if (secondIndex < 0 || secondIndex >= mRows.size()) return false;
        // Example: swap(0, 2) uses step 1, swapping positions 0 and 1 and then 1 and 2. The first
        // row ends at 2 and the other two move up to 0 and 1. Equal indices skip the loop and
        // still return true.
        for (int index = firstIndex, step = Integer.signum(secondIndex - firstIndex); index != secondIndex; index += step) {
            RowWrapper firstWrapper = mRows.get(index);
            RowWrapper secondWrapper = mRows.get(index + step);

            int firstOrder = firstWrapper.getOrder();
            firstWrapper.setOrder(secondWrapper.getOrder());
            secondWrapper.setOrder(firstOrder);

            Collections.swap(mRows, index, index + step);
        }

        return true;
    }

    /**
     * Returns the rows whose answers match every entry of the map. Objects.equals lets a null
     * answer match a null value, and an empty map returns all rows.
     */
    public List<RowWrapper> getRowWrappersByAnswers(Map<String, String> questionAnswerMap) {
        List<RowWrapper> rowWrappers = new ArrayList<>();
        ROW_LOOP:
        for (RowWrapper rowWrapper : mRows) {
            for (Map.Entry<String, String> entry : questionAnswerMap.entrySet()) {
                if (!Objects.equals(rowWrapper.getQuestion(entry.getKey()).getAnswer(), entry.getValue())) {
                    continue ROW_LOOP;
                }
            }
            rowWrappers.add(rowWrapper);
        }
        return rowWrappers;
    }

    @Override
    public void loadAnswers(com.cytario.prontoforms.api.models.datarecords.Section dataRecordSection) throws FormLoadException {
        super.loadAnswers(dataRecordSection);
        Footer dataRecordFooter = dataRecordSection.getFooter();
        // Footer answers are loaded only when both the wrapper and the record have a footer.
        if (mFooter != null && dataRecordFooter != null) {
            mFooter.loadAnswers(dataRecordFooter);
        }
    }

    public void updateFooterAnswers() {
        if (mFooter != null) {
            mFooter.updateAnswers();
        }
    }

    public void notifyFooterQuestions() {
        if (mFooter != null) {
            for (QuestionWrapper question : mFooter.getQuestions()) {
                // Listeners of each footer question are told again, with no change to any answer.
                question.notifyListeners();
            }
        }
    }

    @Override
    public void markWrappersDirty() {
        // Only footer questions are marked here.
        if (mFooter != null) {
            for (QuestionWrapper question : mFooter.getQuestions()) {
                question.markWrappersDirty();
            }
        }
    }

    private void updateFooterOrder() {
        if (mFooter != null) {
            // The footer's order equals the row count, one past the last row index; for example, 3
            // rows with indices 0 to 2 give the footer order 3.
            mFooter.setOrder(mRows.size());
        }
    }

    @Override
    public String toString() {
        return String.format("[RepeatSectionWrapper: %s, order: %s]", mSection.getName(), mOrder);
    }

    private static class Validator {

        /**
         * The &= and & operators do not short-circuit, so every row and the footer run even after
         * a failure, and each of them gets its own validation or notification.
         */
        private static boolean validate(RepeatSectionWrapper section, Function1<RowWrapper, Boolean> validateRow, Function1<FooterWrapper, Boolean> validateFooter) {
            boolean validRows = true;
            for (RowWrapper row : section.getRows()) {
                validRows &= validateRow.invoke(row);
            }
            return section.getFooter() != null ? validRows & validateFooter.invoke(section.getFooter()) : validRows;
        }
    }
}
