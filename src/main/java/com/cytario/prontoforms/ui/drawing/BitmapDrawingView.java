package com.cytario.prontoforms.ui.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.cytario.prontoforms.R;

import java.util.Stack;

/**
 * Base {@link View} used for bitmaps drawing.
 */
public class BitmapDrawingView extends View {

    /**
     * Upper bound for the scale factor; a pinch that would exceed it is ignored rather than
     * clamped.
     */
    private static float MAX_ZOOM = 3;

    /**
     * Receives the newly chosen action and a signal whenever undo or redo availability may have
     * changed.
     */
    public interface DrawingListener {

        void onNewDrawingAction(DrawingAction action);

        void onUndoStackChanged();
    }

    private final Paint backgroundPaint = new Paint();

    private DrawingAction action;
    private Bitmap bitmap;

    private Paint paint;

    /**
     * Offsets that centre the bitmap at minimum zoom; set in updateDimensions.
     */
    private int left;
    private int top;

    /**
     * Scale at which the whole bitmap fits the view, capped at 1 so small bitmaps are never
     * enlarged.
     */
    private float mMinZoom = 1;

    private boolean mGestureInProcess;
    private boolean mZoomInProcess;

    private boolean measured;
    private boolean readOnly;

    //Matrix variables
    private Matrix mDrawMatrix;       //Main matrix used to scale & transform image
    private Matrix mMatrixTmp;        //Reverse matrix to transform points to the original pixels
    private float[] mValues = new float[9];   //Matrix values
    private float[] touchPointTmp= new float[2]; //Tmp touch coord

    private Stack<DrawingAction> mUndoStack;
    private Stack<DrawingAction> mRedoStack;

    private final GestureDetectorCompat mScrollDetector;
    private final GestureDetectorCompat mTouchDetector;

    //Scaling detector is used to scale content
    private ScaleGestureDetector mScaleDetector;

    //Drawing listener used to be notified about undo stack
    private DrawingListener mDrawingListener;

    public BitmapDrawingView(Context context) {
        super(context);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.canvas_background));
        // The drawing cache is enabled so the rendered view can be captured at high quality.
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mUndoStack = new Stack<>();
        mRedoStack = new Stack<>();

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mDrawMatrix = new Matrix();
        mMatrixTmp = new Matrix();

        mScrollDetector = new GestureDetectorCompat(getContext(), new ScrollListener());
        mTouchDetector = new GestureDetectorCompat(getContext(), new TouchListener());
    }

    /**
     * Calculates bounds of scrolling window to fill the visible space by image.
     */
    private void fixDrawingMatrixBounds() {
        // Keeps translation between 0 and -(scale - minZoom) * size. At minZoom 0.5, scale 1.5 and
        // a 1000px wide bitmap, X may range from -1000 to 0, so no edge scrolls past the view.
        mDrawMatrix.getValues(mValues);
        //scrollX
        if (mValues[Matrix.MTRANS_X] > 0) {
            mValues[Matrix.MTRANS_X] = 0;
        } else if (mValues[Matrix.MTRANS_X] < -(mValues[Matrix.MSCALE_X] - mMinZoom) * bitmap.getWidth()) {
            mValues[Matrix.MTRANS_X] = -(mValues[Matrix.MSCALE_X] - mMinZoom) * bitmap.getWidth();
        }
        //scrollY
        if (mValues[Matrix.MTRANS_Y] > 0) {
            mValues[Matrix.MTRANS_Y] = 0;
        } else if (mValues[Matrix.MTRANS_Y] < -(mValues[Matrix.MSCALE_Y] - mMinZoom) * bitmap.getHeight()) {
            mValues[Matrix.MTRANS_Y] = -(mValues[Matrix.MSCALE_Y] - mMinZoom) * bitmap.getHeight();
        }
        mDrawMatrix.setValues(mValues);
    }

    /**
     * Until the first layout, width and height are 0, so setBitmap waits for this flag before
     * computing dimensions.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (!measured) {
            updateDimensions(getWidth(), getHeight());
        }
        measured = true;
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        canvas.save();

        //Draw background
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        if (bitmap != null) {

            mDrawMatrix.getValues(mValues);
            // Order matters: the centring offset goes first, then pan, then scale, matching the
            // inverse mapping used for touches.
            canvas.translate(left, top);
            canvas.translate(mValues[2], mValues[5]);
            canvas.scale(mValues[0], mValues[4]);

            canvas.drawBitmap(bitmap, 0, 0, null);  //Draw bitmap
            // Clipping comes after the bitmap but before the actions, so strokes outside the image
            // are not shown.
            canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight()); //Limiting canvas with bitmap bounds
            onDrawActions(canvas, 0, 0);

        }
        canvas.restore();
    }

    /**
     * Undo stack actions are drawn first, then the in-progress action on top of them.
     */
    protected void onDrawActions(Canvas canvas, int dx, int dy){
        //Draw all actions from undo stack
        for (DrawingAction action : mUndoStack) {
            action.draw(getContext(), canvas, dx, dy, paint);
        }

        //Draw current action
        if (action != null) {
            action.draw(getContext(), canvas, dx, dy, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (bitmap == null) {
            return false;
        }

        // Two or more fingers mean pan or zoom; any unfinished single-finger action is reset so a
        // stroke is not left half drawn.
        if (event.getPointerCount() >= 2) {
            if(!mGestureInProcess){
                mGestureInProcess = true;
                //If there was action set, need to reset
                if(action != null){
                    action.reset();
                }
            }

            //If 2 two or more pointers - scale & translate the view
            mScaleDetector.onTouchEvent(event);

            //Handle scroll event only if scaling didn't happen during the pointer motion
            if(!mZoomInProcess) {
                mScrollDetector.onTouchEvent(event);
            }

            if(event.getActionMasked() == MotionEvent.ACTION_CANCEL){
                mGestureInProcess = false;
                mZoomInProcess = false;
            }

            // Until ACTION_UP, touches stay in gesture mode so lifting one finger does not start
            // drawing.
            return false;

        } else if(mGestureInProcess) {
            //If this is up or cancel event - reset all gesture variables
            if(event.getAction() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL){
                mGestureInProcess = false;
                mZoomInProcess = false;
            }

            return false;

        } else if (!readOnly && (action != null)) {
            //In case of 1 pointer - handle drawing

            //Touch event is translated into double touch listener to handle double tap
            mTouchDetector.onTouchEvent(event);

            //Taking into account not only offset, but also scaling when interpreting the coordinates
            //First, need to adjust coordinates excluding scrolling offset
            touchPointTmp[0] = event.getX() - left;
            // Touch coordinates are turned into bitmap pixels by removing the centring offset,
            // then applying the inverted draw matrix.
            touchPointTmp[1] = event.getY() - top;
            //Then take into account the zooming
            mMatrixTmp.mapPoints(touchPointTmp);

            final float x = touchPointTmp[0];
            final float y = touchPointTmp[1];

            switch (event.getAction()) {
                // Presses outside the bitmap never start an action, so MOVE and UP for that stroke
                // are ignored.
                case MotionEvent.ACTION_DOWN: {
                    //ACTION_DOWN is sent only if the point belongs to the Bitmap
                    if (x >= 0
                            && x <= bitmap.getWidth()
                            && y >= 0
                            && y <= bitmap.getHeight()) {
                        action.onTouchDown(getContext(), x, y);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (action.isStarted()) {
                        action.onTouchMove(getContext(), x, y);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {

                    //A text action that was not started is placed only when released inside the bitmap
                    if (action.isStarted() || action instanceof DrawingActionText && isPointInsideBitmap(bitmap, x, y)) {
                        action.onTouchUp(getContext(), x, y);
                    }

                    // A started text action released outside the bitmap is stopped.
                    if (action.isStarted() && action instanceof DrawingActionText && !isPointInsideBitmap(bitmap, x, y)) {
                        action.stopDrawing();
                    }

                    break;
                }
            }

            invalidate();
        }
        // True is returned even when the touch is ignored, so the view keeps receiving the rest of
        // the stream.
        return true;
    }

    public static boolean isPointInsideBitmap(Bitmap bitmap, float x, float y) {
        return x >= 0 && x <= bitmap.getWidth() && y >= 0 && y <= bitmap.getHeight();
    }


    /**
     * Clears both stacks and resets zoom and pan to the fitted view.
     */
    public final void reset() {
        mUndoStack.clear();
        mRedoStack.clear();
        if (mDrawingListener != null) {
            mDrawingListener.onUndoStackChanged();
        }
        updateDimensions(getWidth(), getHeight());
    }

    /**
     * The listener is notified even when nothing was undone.
     */
    public final void undo() {
        if (mUndoStack.size() > 0) {
            mRedoStack.push(mUndoStack.pop());
            invalidate();
        }
        if (mDrawingListener != null) {
            mDrawingListener.onUndoStackChanged();
        }
    }

    public final void redo() {
        if (mRedoStack.size() > 0) {
            mUndoStack.push(mRedoStack.pop());
            invalidate();
        }
        if (mDrawingListener != null) {
            mDrawingListener.onUndoStackChanged();
        }
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        if (isMeasured()) {
            updateDimensions(getWidth(), getHeight());
        }
    }

    /**
     * The live stack is returned, not a copy, and the setters replace it without notifying the
     * listener.
     */
    public Stack<DrawingAction> getUndoStack() {
        return mUndoStack;
    }

    public void setUndoStack(Stack<DrawingAction> mUndoStack) {
        this.mUndoStack = mUndoStack;
    }

    public Stack<DrawingAction> getRedoStack() {
        return mRedoStack;
    }

    public void setRedoStack(Stack<DrawingAction> mRedoStack) {
        this.mRedoStack = mRedoStack;
    }

    public Bitmap getDrawingBitmap(){
        // Renders committed and current actions onto a new bitmap; this view's bitmap must not be
        // null.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        onDrawActions(canvas, 0, 0);
        return result;
    }

    public final void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    public final DrawingAction getDrawingAction() {
        return action;
    }

    /**
     * Unknown ids give a freehand action. A text action is placed at the bitmap centre at once, so
     * it needs no touch first.
     */
    public final void setDrawingAction(final int drawingAction) {
        action = DrawingActionFactory.makeDrawingAction(drawingAction);
        updateActionPaint();
        if(mDrawingListener !=null) {
            mDrawingListener.onNewDrawingAction(action);
        }
        if(action instanceof DrawingActionText && getBitmap()!=null){
            action.onTouchUp(getContext(), getBitmap().getWidth()/2, getBitmap().getHeight()/2);
        }
    }

    public final boolean isMeasured() {
        return measured;
    }

    public final boolean isModified() {
        return !mUndoStack.isEmpty();
    }

    /**
     * The scale fits the bitmap inside w by h. For a view of 500x400 and a bitmap of 1000x1000 the
     * scale is min(0.5, 0.4) = 0.4, with left = 50 and top = 0.
     */
    private void updateDimensions(final int w, final int h) {
        if (bitmap == null) {
            return;
        }

        final float horizontalRatio = (float)w / (float)bitmap.getWidth();
        final float verticalRatio = (float)h / (float)bitmap.getHeight();

        mMinZoom = Math.min(horizontalRatio, verticalRatio);
        if (mMinZoom > 1) {
            mMinZoom = 1;
        }

        mDrawMatrix.setScale(mMinZoom, mMinZoom);
        // The inverse matrix must be rebuilt whenever mDrawMatrix changes, or touches map to the
        // wrong pixels.
        mDrawMatrix.invert(mMatrixTmp);

        left = (int)((w - bitmap.getWidth() * mMinZoom) / (float)2);
        top = (int)((h - bitmap.getHeight() * mMinZoom) / (float)2);

        invalidate();
    }

    /**
     * Commit action to the undo stack
     */
    public void commit(){
        // A new commit clears the redo stack, since redo history no longer applies.
        mUndoStack.push(action);
        mRedoStack.clear();

        if (mDrawingListener != null) {
            mDrawingListener.onUndoStackChanged();
        }

        invalidate();
    }

    public void setDrawingListener(DrawingListener drawingListener) {
        this.mDrawingListener = drawingListener;
    }

    public void setAction(DrawingAction action) {
        this.action = action;

        if(this.mDrawingListener != null){
            mDrawingListener.onNewDrawingAction(action);
        }
    }

    public DrawingAction getAction() {
        return action;
    }

    /**
     * The paint must be set before setDrawingAction, which reads it unguarded.
     */
    public void setPaint(Paint paint){
        this.paint = paint;
        if(action != null) {
            updateActionPaint();
        }
    }

    protected void updateActionPaint() {
        action.setColor(paint.getColor());
        action.setStrokeWidth(paint.getStrokeWidth());
        action.setTextSize((int) paint.getTextSize());
    }

    public boolean canUndo(){
        return !mUndoStack.isEmpty();
    }

    public boolean canRedo(){
        return !mRedoStack.isEmpty();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private Matrix mTransformationMatrix = new Matrix();

        //Previous focus point
        private float mLastFocusX;
        private float mLastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mLastFocusX = detector.getFocusX();
            mLastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            //Handle case of extra low delta - just return, no need to do anything
            if(detector.getScaleFactor() == 1){
                return true;
            }

            mZoomInProcess = true;
            mTransformationMatrix.reset();

            //Taking into account translation & scaling
            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();
            final float scale = detector.getScaleFactor();

            mDrawMatrix.getValues(mValues);

            final float currentZoom = mValues[Matrix.MSCALE_X];
            // Already fully zoomed out, so further pinching in does nothing.
            if( currentZoom == mMinZoom && scale < 1){
                return true;
            }

            final float candidateZoom = currentZoom * scale;

            // Below the minimum the matrix resets to the plain fitted scale and drops all pan.
            if( candidateZoom < mMinZoom){
                //If zoom out is trying to be applied below minimum scale - set it to the minimum
                mDrawMatrix.setScale(mMinZoom, mMinZoom);
            } else if( candidateZoom <= MAX_ZOOM){

                final float dx =  focusX - mLastFocusX;
                final float dy =  focusY - mLastFocusY;

                //Transform matrix as follows:
                // - move start point to the new focus coordinate
                // - apply scaling
                // - translate to focus point
                mTransformationMatrix.postTranslate( -focusX,  -focusY);
                mTransformationMatrix.postScale(scale, scale);
                mTransformationMatrix.postTranslate(dx, dy);
                mTransformationMatrix.postTranslate( focusX, focusY);

                mDrawMatrix.postConcat(mTransformationMatrix);
                fixDrawingMatrixBounds();
            }

            //Compute reversed matrix for translating touch coordinates to the original pixels
            mDrawMatrix.invert(mMatrixTmp);

            // The focus is saved even when zoom was clamped, so the next delta does not jump.
            mLastFocusX = focusX;
            mLastFocusY = focusY;

            invalidate();
            return true;
        }
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are old minus new position, so they are negated to move the
            // content with the finger.
            mDrawMatrix.postTranslate(-distanceX, -distanceY);
            fixDrawingMatrixBounds();

            //Compute reversed matrix for translating touch coordinates to the original pixels
            mDrawMatrix.invert(mMatrixTmp);

            invalidate();
            return true;
        }
    }

    /**
     * Double tap is implemented separately
     */
    private class TouchListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is required for the detector to report double taps and long
            // presses.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (action != null) {
                //Taking into account not only offset, but also scaling when interpreting the coordinates
                //First, need to adjust coordinates excluding scrolling offset
                touchPointTmp[0] = event.getX() - left;
                touchPointTmp[1] = event.getY() - top;
                //Then take into account the zooming
                mMatrixTmp.mapPoints(touchPointTmp);

                final float x = touchPointTmp[0];
                final float y = touchPointTmp[1];
                action.onDoubleTap(getContext(), x, y);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (action != null) {
                //Taking into account not only offset, but also scaling when interpreting the coordinates
                //First, need to adjust coordinates excluding scrolling offset
                touchPointTmp[0] = event.getX() - left;
                touchPointTmp[1] = event.getY() - top;
                //Then take into account the zooming
                mMatrixTmp.mapPoints(touchPointTmp);

                final float x = touchPointTmp[0];
                final float y = touchPointTmp[1];
                action.onLongPress(getContext(), x, y);
            }
        }

    }
}
