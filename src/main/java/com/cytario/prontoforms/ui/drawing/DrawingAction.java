package com.cytario.prontoforms.ui.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * Class with all necessary data for performing an action.
 */
public abstract class DrawingAction implements Serializable {

    /**
     * True between touch down and touch up; the view forwards MOVE and most UP events only while
     * this is set.
     */
    protected boolean mStarted;

    protected int mColor;
    protected float mStrokeWidth;
    protected int mTextSize;

    /**
     * The listener is transient, so it is lost on serialization and must be set again after
     * restore.
     */
    protected transient DrawingActionListener mDrawingActionListener;

    /**
     * Listener used to notify about status of the drawing
     */
    interface DrawingActionListener{
        void onDrawingUpdated();
        void onDrawingStarted();
        void onDrawingEnded();
    }

    public void setDrawingActionListener(DrawingActionListener drawingActionListener) {
        this.mDrawingActionListener = drawingActionListener;
        // A listener attached to an action already in progress is told at once that drawing
        // started.
        if(isStarted() && this.mDrawingActionListener != null) {
            mDrawingActionListener.onDrawingStarted();
        }
    }

    /**
     * Each style setter notifies the listener so the preview redraws.
     */
    public void setColor(int color){
        this.mColor = color;
        notifyUpdated();
    }

    public void setStrokeWidth(float strokeWidth){
        this.mStrokeWidth = strokeWidth;
        notifyUpdated();
    }

    public void setTextSize(int textSize){
        this.mTextSize = textSize;
        notifyUpdated();
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Sets mStarted flag
     */
    protected void startDrawing() {
        this.mStarted = true;
        if(mDrawingActionListener != null) {
            mDrawingActionListener.onDrawingStarted();
        }
    }

    /**
     * Triggers drawing updated event
     */
    protected void updateDrawing(){
        notifyUpdated();
    }

    /**
     * Resets mStarted flag
     */
    protected void stopDrawing() {
        this.mStarted = false;

        if(mDrawingActionListener != null) {
            mDrawingActionListener.onDrawingEnded();
        }
    }

    public abstract void draw(Context context, Canvas canvas, int dx, int dy, Paint paint);

    public void onTouchDown(Context context, float x, float y) {
        startDrawing();
    }

    public void onTouchMove(Context context, float x, float y) {
        updateDrawing();
    }

    public void onTouchUp(Context context, float x, float y) {
        stopDrawing();
    }

    public void commitDrawing(){
        //No-op by default
    }

    public void onLongPress(Context context, float x, float y) {
        //No-op by default
    }

    public void onDoubleTap(Context context, float x, float y) {
        //No-op by default
    }

    protected void notifyUpdated() {
        if(mDrawingActionListener != null){
            mDrawingActionListener.onDrawingUpdated();
        }
    }

    /**
     * Resets mStarted flag, can e.g. be done if current action is a part of multi-touch gesture
     */
    public void reset() {
        this.mStarted = false;
    }

    /**
     * Implement if drawing action requires manual "commit" action from the user
     */
    public boolean requiresManualCommit() {
        return false;
    }
}
