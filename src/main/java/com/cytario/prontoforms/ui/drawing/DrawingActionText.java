/*
 * Places a block of text on the sketch and lets it be dragged and edited. Lifting a finger before
 * anything is placed opens an input dialog, and confirmed text is placed at the lift point, which
 * starts the drawing. Later drags move the text, and a long press or double tap inside the dashed
 * outline around it reopens the dialog. Both the drag base position and that outline are set in
 * draw, so dragging and hit tests depend on draw having run since the last change.
 */
package com.cytario.prontoforms.ui.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.cytario.prontoforms.R;

public class DrawingActionText extends DrawingAction {
    /**
     * Shared outline paint with a 2 px stroke and dashes of 20 on and 10 off.
     */
    private static final Paint DASH_PAINT;
    static {
        DASH_PAINT = new Paint();
        DASH_PAINT.setStrokeWidth(2);
        DASH_PAINT.setStyle(Paint.Style.STROKE);
        DASH_PAINT.setPathEffect(new DashPathEffect(new float[] { 20, 10 }, 0));
    }
    protected String mText = "";
    /**
     * Holds the outline from the last draw for hit tests. It is transient, so readObject rebuilds
     * it after deserialization.
     */
    protected transient Rect mTempRect = new Rect();
    /**
     * -1 marks that no drag is under way, and a move counts only while this value is above -1.
     */
    private float mLastTouchX = -1f;
    private float mLastTouchY = -1f;
    private float mX, mY, mLastX, mLastY;

    @Override
    public void draw(Context context, Canvas canvas, int offsetX, int offsetY, Paint paint) {
        // save the current settings
        float originalSize = paint.getTextSize();
        int originalColor = paint.getColor();
        float originalStroke = paint.getStrokeWidth();
        Paint.Style originalStyle = paint.getStyle();

        // use the size for drawing
        float scaleFactor = context.getResources().getDisplayMetrics().scaledDensity;
        // The stored text size is unscaled; for example, 14 at a scaled density of 2 is drawn at
        // 28 px.
        paint.setTextSize((float)mTextSize * scaleFactor);
        paint.setColor(mColor);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // remember the position the next drag starts from
        mLastX = mX;
        mLastY = mY;

        // compute the bounds of the text for the dashed outline
        float cursorY = 0f;
        // Each line sits one ascent-plus-descent below the one before, so cursorY ends at this
        // height times the line count.
        float textHeight = -paint.ascent() + paint.descent();
        float textWidth = 0f;
        String[] lines = mText.split("\n");
        for (String line : lines) {
            textWidth = Math.max(paint.measureText(line), textWidth);
            canvas.drawText(line, mX + offsetX, mY + offsetY + cursorY, paint);
            cursorY += textHeight;
        }

        // The outline is set and drawn only once the drawing has started and holds text. Otherwise
        // mTempRect keeps its earlier value.
        if (isStarted() && !mText.isEmpty()) {
            Paint dashPaint = DASH_PAINT;
            if (dashPaint != null) {
                getDrawRect(mTempRect, textWidth, textHeight, cursorY);
                canvas.drawRect(mTempRect.left + offsetX, mTempRect.top + offsetY, mTempRect.right + offsetX, mTempRect.bottom + offsetY, dashPaint);
            }
        }

        // restore the original settings
        paint.setTextSize(originalSize);
        paint.setColor(originalColor);
        paint.setStrokeWidth(originalStroke);
        paint.setStyle(originalStyle);
    }

    /**
     * Keeps the text and position, and unlike the shape actions does not call super.reset.
     */
    @Override
    public void reset() {

    }

    /**
     * The outline grows by one text height on each side and uses the unscaled mTextSize above the
     * baseline. With mX=100, mY=50, width 80, height 20, mTextSize 14 and two lines (cursorY 40),
     * the result is (40,16,160,90).
     */
    protected void getDrawRect(Rect result, float textWidth, float textHeight, float cursorY) {
        result.set(
                (int)(mX - textWidth / 2 - textHeight),
                (int)(mY - mTextSize - textHeight),
                (int)(mX + textWidth / 2 + textHeight),
                (int)(mY + cursorY));
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // The stored width is two less than requested, so 6 becomes 4.
        super.setStrokeWidth(strokeWidth - 2);
    }

    @Override
    public void onTouchDown(Context context, float x, float y) {
        mLastTouchX = x;
        mLastTouchY = y;
    }

    @Override
    public void onTouchMove(Context context, float x, float y) {
        if (mLastTouchX > -1f) {
            float dx = x - mLastTouchX;
            float dy = y - mLastTouchY;
            mLastTouchX = x;
            mLastTouchY = y;

            // The offset is added to the position kept by the last draw. With mLastX at 100 and
            // the finger moving from 50 to 60, mX becomes 110.
            mX = mLastX + dx;
            mY = mLastY + dy;
            super.onTouchMove(context, mX, mY);
        }
    }

    @Override
    public void onTouchUp(Context context, float x, float y) {
        // Clearing the last touch means later moves are ignored until the next touch-down.
        mLastTouchX = -1f;
        mLastTouchY = -1f;

        // ask for the text only before the drawing has started
        if (!isStarted()) {
            showDialog(context, x, y);
        }
    }

    @Override
    public void onLongPress(Context context, float x, float y) {
        super.onLongPress(context, x, y);

        // edit text in the currently active drawing
        if (mTempRect.contains((int)x, (int)y)) {
            showDialog(context, x, y);
        }
    }

    @Override
    public void onDoubleTap(Context context, float x, float y) {
        super.onDoubleTap(context, x, y);

        // edit text in the currently active drawing
        if (mTempRect.contains((int)x, (int)y)) {
            showDialog(context, x, y);
        }
    }

    private void showDialog(Context context, final float x, final float y) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_input_text, null);

        builder.setView(layout);

        final AlertDialog dialog;

        final TextView inputView = (TextView)layout.findViewById(R.id.input);
        inputView.setText(mText);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, null);
        dialog = builder.create();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
        // The OK listener is attached after show, because getButton returns the button only once
        // the dialog is shown. Set this way, a tap does not close the dialog by itself, so blank
        // input or input of 256 characters or more leaves it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String input = inputView.getText().toString();
            if (!input.trim().isEmpty() && input.length() < 256) {
                // the input is accepted
                mText = input;
                // The first confirmed text is placed at the point that opened the dialog, and
                // later edits keep the current position.
                if (!isStarted()) {
                    mX = x;
                    mY = y;
                    startDrawing();
                } else {
                    updateDrawing();
                }
                dialog.dismiss();
            }
        });    }

    @Override
    public void commitDrawing() {
        notifyUpdated();
    }

    @Override
    public boolean requiresManualCommit() {
        return true;
    }

    /**
     * Reads the serialized fields, then recreates the transient rectangle, which would otherwise
     * be null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mTempRect = new Rect();
    }
}
