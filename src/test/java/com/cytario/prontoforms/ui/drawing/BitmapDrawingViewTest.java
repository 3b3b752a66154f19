/*
 * BitmapDrawingView is tested on its own, with no activity around it. setUp builds a 400 by 400
 * view with a red stroke paint and the free-drawing action. Each test then sets a 100 by 100
 * picture, feeds touch events built by stroke or event, and reads the exported drawing or the
 * current action. GraphicsMode NATIVE makes Robolectric draw with real graphics, so pixels read
 * from the export show what was drawn.
 */
package com.cytario.prontoforms.ui.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Stack;

/**
 * The drawing view of the sketch pad and signature screens: strokes, multi-touch gestures, saved
 * actions and the exported drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDrawingViewTest {

    private BitmapDrawingView mView;

    @Before
    public void setUp() {
        mView = new BitmapDrawingView(RuntimeEnvironment.getApplication());
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setTextSize(20);
        mView.setPaint(paint);
        mView.setDrawingAction(DrawingActionFactory.ACTION_ID_FREE);
        // layout gives the view the 400 by 400 size that the coordinates in stroke and event
        // assume.
        mView.layout(0, 0, 400, 400);
    }

    @Test
    public void exportOfASketchOnALoadedPictureLeavesThePictureAlone() {
        // A decoded picture, as the sketch pad loads it, is immutable.
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        mView.setBitmap(picture);
        // With the picture offset by 150, view points (160, 160) to (240, 240) map to picture
        // points (10, 10) to (90, 90). That diagonal crosses pixel (50, 50), which is read below
        // as red.
        stroke(160, 160, 240, 240);

        Bitmap drawing = mView.getDrawingBitmap();

        // The export is a new bitmap. Its pixel (50, 50) is red while the picture's pixel stays 0,
        // so the stroke went only into the export.
        assertNotSame(picture, drawing);
        assertEquals(Color.RED, drawing.getPixel(50, 50));
        assertEquals(0, picture.getPixel(50, 50));
    }

    @Test
    public void strokesDrawAgainAfterATwoFingerGestureIsCancelled() {
        mView.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        mView.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
        // The second finger's down carries pointer index 1 shifted into the action's index bits,
        // which is how Android encodes ACTION_POINTER_DOWN for a pointer other than the first.
        mView.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        // A parent that takes over the gesture sends a cancel instead of the last up.
        mView.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 2));

        mView.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1));

        // The one-finger down after the cancel must start the free-drawing action again, so the
        // cancel has to clear the two-finger gesture state.
        assertTrue(mView.getDrawingAction().isStarted());
    }

    @Test
    public void textOfARestoredSketchIsDrawn() throws Exception {
        mView.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        DrawingActionText text = new DrawingActionText();
        text.setColor(Color.RED);
        text.mText = "Gate";
        // The text action gets a colour and the text "Gate" and is started, so it has something to
        // draw once restored.
        text.startDrawing();
        Stack<DrawingAction> undo = new Stack<>();
        undo.push(text);

        // The sketch pad keeps its actions in the saved state, which is serialized when the
        // process is ended in the background.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(undo);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The stack read back holds new action objects, as a restored saved state would, and
            // that copy is what setUndoStack receives.
            mView.setUndoStack((Stack<DrawingAction>) in.readObject());
        }

        // The export differs from the plain picture only if the restored text action drew onto it.
        assertFalse(mView.getDrawingBitmap().sameAs(mView.getBitmap()));
    }

    /** A one-finger stroke in view coordinates; the 100 pixel picture sits centred at 150. */
    private void stroke(float fromX, float fromY, float toX, float toY) {
        mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        mView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        mView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        mView.commit();
    }

    /**
     * Builds an event with pointer ids 0, 1 and so on, all fingers, at x 200, 220 and so on and y
     * 200. The trailing arguments give no meta state or buttons, precision 1, and zero device,
     * edge flags, source and flags.
     */
    private static MotionEvent event(int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + 20 * i;
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
