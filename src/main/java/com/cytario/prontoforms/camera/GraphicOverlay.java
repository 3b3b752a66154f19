/*
 * Draws a set of text graphics over a view and maps taps or selection rectangles back to their
 * text. Callers on any thread add, remove or clear graphics; each change takes mLock and then
 * posts a redraw. onDraw, the tap hit test and the rectangle query take the same lock to walk the
 * set. A rectangle query collects every graphic whose box meets the rectangle and passes them to a
 * sorter that groups them into rows and reads them row by row.
 */
package com.cytario.prontoforms.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphicOverlay extends View {
    private static final String[] EMPTY_STRING_ARRAY = {};
    /**
     * Guards mGraphics, which callers change from their own threads while onDraw reads it on the
     * UI thread.
     */
    private final Object mLock = new Object();
    private final Set<TextGraphic> mGraphics = new HashSet<>();
    /**
     * When false, onDraw paints no graphics, but they stay stored and the tap and rectangle
     * queries still find them.
     */
    public boolean mEnabled = true;

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphicOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        // postInvalidate works from any thread and is called after the lock is released, so the
        // redraw runs later on the UI thread.
        postInvalidate();
    }

    public void add(TextGraphic textGraphic) {
        synchronized (mLock) {
            mGraphics.add(textGraphic);
        }
        postInvalidate();
    }

    public void remove(TextGraphic textGraphic) {
        synchronized (mLock) {
            mGraphics.remove(textGraphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mEnabled) return;

        synchronized (mLock) {

            for (TextGraphic textGraphic : mGraphics) {
                textGraphic.draw(canvas);
            }
        }
    }

    public String getText(int tapX, int tapY) {
        TextGraphic g = getGraphic(tapX, tapY);
        // An empty string, never null, means no graphic lies under the tap.
        if (g == null) return "";

        return g.getText();
    }

    private TextGraphic getGraphic(int tapX, int tapY) {
        synchronized (mLock) {
            for (TextGraphic graphic : mGraphics) {
                // Hit area is the bounding box grown by 10 pixels on each side
                Rect r = new Rect(graphic.getBoundingBox());
                r.left -= 10;
                r.top -= 10;
                r.bottom += 10;
                r.right += 10;
                // Rect.contains includes the left and top edges but not the right and bottom ones,
                // so a box of (50,50,100,80) is hit by taps from (40,40) up to (109,89). When hit
                // areas overlap, the first match in the set's iteration order wins.
                if (r.contains(tapX, tapY)) {
                    return graphic;
                }
            }
        }
        return null;
    }

    public String[] getText(Rect rect) {
        List<TextGraphic> g = new ArrayList<>();
        synchronized (mLock) {
            for (TextGraphic graphic : mGraphics) {
                // Rect.intersects needs a real overlap, so a box that only touches an edge of the
                // rectangle is left out.
                if (Rect.intersects(rect, graphic.getBoundingBox())) {
                    g.add(graphic);
                }
            }
        }
        return sortRightToLeftTopToBottom(g);
    }

    private String[] sortRightToLeftTopToBottom(List<TextGraphic> g) {
        // The shared empty array is returned instead of allocating a new one.
        if (g.isEmpty()) return EMPTY_STRING_ARRAY;

        List<TextGraphic> shrink = new ArrayList<>(g);
        int total = 0;

        for (TextGraphic shrinkGraphic : shrink) {
            total += shrinkGraphic.getBoundingBox().bottom - shrinkGraphic.getBoundingBox().top;
        }
        // Graphics whose tops differ by less than half the average height share a line
        int step = total / shrink.size() / 2;

        ArrayList<ArrayList<TextGraphic>> listOfLines = new ArrayList<>();
        // Every graphic not yet in a row builds a row of the free graphics near its top, so each
        // graphic lands in one row only.
        Set<TextGraphic> placed = new HashSet<>();
        for (TextGraphic kv : g) {
            if (placed.contains(kv)) continue;
            ArrayList<TextGraphic> rows = new ArrayList<>();
            for (TextGraphic kv2 : g) {
                // The distance is measured from the seed's top and is not chained. With a step of
                // 15 and tops of 100, 110 and 130, the seed at 100 takes 100 and 110, and 130
                // later seeds its own row. placed.add succeeds only once for each graphic.
                if (Math.abs(kv.getBoundingBox().top - kv2.getBoundingBox().top) < step && placed.add(kv2)) {
                    rows.add(kv2);
                }
            }
            listOfLines.add(rows);
        }

        ArrayList<ArrayList<TextGraphic>> rowList = new ArrayList<>();
        for (ArrayList<TextGraphic> kv : listOfLines) {
            if (!rowList.contains(kv)) rowList.add(kv);
        }

        ArrayList<ArrayList<TextGraphic>> rowListCopy = new ArrayList<>(rowList);
        for (ArrayList<TextGraphic> kv : rowListCopy) {
            // Each row is ordered left to right by the left edge of its boxes. rowListCopy holds
            // the same row lists as rowList, so these sorts change those rows too.
            Collections.sort(kv, (l, r) -> l.getBoundingBox().left - r.getBoundingBox().left);
        }
        // Rows are ordered by the top of their leftmost graphic, which the previous sort put at
        // index 0.
        Collections.sort(rowListCopy, (l, r) -> l.get(0).getBoundingBox().top - r.get(0).getBoundingBox().top);

        ArrayList<String> sortedGraphics = new ArrayList<>();
        for (ArrayList<TextGraphic> kv : rowListCopy) {
            for (TextGraphic graphic : kv) {
                sortedGraphics.add(graphic.getText());
            }
        }

        return sortedGraphics.toArray(new String[0]);
    }

}
