/*
 * Builds the view for one row of a repeating section from the section's column layout. Container
 * columns become nested vertical stacks, and every other column becomes a text cell. The
 * constructor and resize both run the same recursive builder, which asks the section wrapper for
 * column widths and records each leaf cell with its text view in a shared list. Subclasses read
 * that list, in build order, to fill the cells, and may override how a cell is created.
 */
package com.cytario.prontoforms.ui.form.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.formdefinitions.Cell;
import com.cytario.prontoforms.api.models.formdefinitions.Column;
import com.cytario.prontoforms.api.models.formdefinitions.Font;
import com.cytario.prontoforms.api.models.formdefinitions.Row;
import com.cytario.prontoforms.ui.custom.Resizable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRepeatRowViewHolder extends RecyclerView.ViewHolder implements Resizable {
    /**
     * Pairs a cell definition from the layout with the text view that displays it, so subclasses
     * can write each cell's value into the right view.
     */
    public static class CellReference {
        public Cell cell;
        public TextView textView;

        private CellReference(Cell cell, TextView textView) {
            this.cell = cell;
            this.textView = textView;
        }
    }

    /**
     * Filled in depth-first build order by createView and emptied by resize before each rebuild.
     */
    private final List<CellReference> mCellReferences;
    private final int mCellMargin;
    private final FrameLayout mContainer;
    private LinearLayout mRowView;
    private RepeatSectionWrapper mSection;

    protected AbstractRepeatRowViewHolder(final ViewGroup parent, RepeatSectionWrapper section, final int parentWidth) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_repeat_row_container, parent, false));
        // The reference list, margin and section must all be set before createView runs, since it
        // appends references, styles cells with the margin and asks the section for column widths.
        mCellReferences = new ArrayList<>();
        mCellMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.repeat_cell_margin);
        mContainer = itemView.findViewById(R.id.container);
        mSection = section;
        final int padding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.question_separator_margin);

        mRowView = new LinearLayout(itemView.getContext());
        createView(mRowView, section.getSection().getLayout().getColumns(), parentWidth, padding);
        mRowView.setMinimumHeight(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.repeat_row_minimum_height));
        mContainer.addView(mRowView);
    }

    protected List<CellReference> getCellReferences() {
        return mCellReferences;
    }

    protected View getRowView() {
        return mRowView;
    }

    @Override
    public void resize(final int parentWidth) {
        final int padding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.question_separator_margin);
        // Old views and references are dropped first; without this a rebuild would append a second
        // set of cells to the row and to the reference list.
        mRowView.removeAllViews();
        mCellReferences.clear();
        createView(mRowView, mSection.getSection().getLayout().getColumns(), parentWidth, padding);
    }

    protected RepeatSectionWrapper getSectionWrapper() {
        return mSection;
    }

    /**
     * Lays the given columns out horizontally in the parent and returns that same parent. A
     * container column becomes a vertical stack with one nested row per layout row, each built by
     * recursion at the column's width with no padding.
     */
    private View createView(final LinearLayout parent, List<Column> columns, final int parentWidth, final int padding) {
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
            parentWidth,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );

        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setLayoutParams(containerLayoutParams);
        parent.setPadding(padding, 0, padding, 0);

        // Widths are measured against the space left inside the side padding; for example a parent
        // width of 1000 with padding 16 leaves 968 to share among the columns.
        for (ColumnSpec column : mSection.measureColumns(columns, parentWidth - (padding * 2))) {
            View cell;
            if (column.column.isType("Container")) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    column.width,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                LinearLayout container = new LinearLayout(itemView.getContext());

                container.setOrientation(LinearLayout.VERTICAL);
                container.setLayoutParams(layoutParams);

                for (Row row : column.column.getRows()) {
                    LinearLayout child = new LinearLayout(itemView.getContext());
                    container.addView(createView(child, row.getColumns(), column.width, 0));
                }

                parent.addView(container);
            } else {
                cell = createCell(column.column.getCell(), parent);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    column.width,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );

                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                parent.addView(cell, layoutParams);

                // The cast holds because createCell is declared to return a TextView.
                mCellReferences.add(new CellReference(column.column.getCell(), ((TextView) cell)));
            }
        }

        return parent;
    }

    /**
     * Subclasses may override this to build a different cell; the parent is not used here.
     */
    protected TextView createCell(final Cell cell, final ViewGroup parent) {
        return createTextViewCell(cell);
    }

    private TextView createTextViewCell(final Cell cell) {
        TextView textView = new TextView(itemView.getContext());

        textView.setPadding(mCellMargin, mCellMargin, mCellMargin, mCellMargin);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Long text wraps to at most five lines and is then cut off with an ellipsis at the end.
        textView.setMaxLines(5);
        textView.setGravity(parseAlignment(cell.getHorizontalAlign(), cell.getVerticalAlign()));

        Font font = cell.getFont();
        if (font != null) {
            textView.setTextSize(font.getSize());
            // Bold and italic flags are combined into one style, so both set gives BOLD | ITALIC.
            int typeStyle = 0;
            typeStyle |= (font.getBold()) ? Typeface.BOLD : 0;
            typeStyle |= (font.getItalics()) ? Typeface.ITALIC : 0;
            textView.setTypeface(textView.getTypeface(), typeStyle);

            try {
                textView.setTextColor(Color.parseColor(font.getColour()));
            } catch (Exception e) {
                // An unparseable colour leaves the default text colour.
            }
        }

        return textView;
    }

    /**
     * The horizontal part is assigned first and the vertical part is ORed onto it, so "Right" with
     * "Center" gives RIGHT | CENTER_VERTICAL. A null or unrecognised name adds nothing for that
     * axis, and with both missing the result is 0.
     */
    private static int parseAlignment(String horizontal, String vertical) {
        int textAlignment = 0;
        if(horizontal != null) {
            switch(horizontal) {
                case "Left":
                    textAlignment = Gravity.LEFT;
                    break;
                case "Right":
                    textAlignment = Gravity.RIGHT;
                    break;
                case "Center":
                    textAlignment = Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    textAlignment = 0;
                    break;
            }
        }

        if(vertical != null) {
            switch(vertical) {
                case "Bottom":
                    textAlignment |= Gravity.BOTTOM;
                    break;
                case "Top":
                    textAlignment |= Gravity.TOP;
                    break;
                case "Center":
                    textAlignment |= Gravity.CENTER_VERTICAL;
                    break;
                default:
                    break;
            }
        }

        return textAlignment;
    }
}
