package net.syvodor.snap.camera;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each camera preview frame to the registered frame handlers, in the order they were added
 * (missing SDK class).
 */
public class PreviewBuffer {

    public interface FrameHandler {

        /** One NV21 preview frame and where the finder and visible area lie on it. */
        class Frame {
            public final byte[] frame;
            public final int width;
            public final int height;
            public final int frameOrientation;
            /** The finder area in preview pixels, or null when there is no finder. */
            public final Rect finderRect;
            /** The visible part of the frame, relative (0..1), or null for all of it. */
            public final RectF visibleRect;
            public final int finderInnerThresholdPx;
            public final int finderOuterThresholdPx;

            public Frame(byte[] frame, int width, int height, int frameOrientation, Rect finderRect,
                    RectF visibleRect, int finderInnerThresholdPx, int finderOuterThresholdPx) {
                this.frame = frame;
                this.width = width;
                this.height = height;
                this.frameOrientation = frameOrientation;
                this.finderRect = finderRect;
                this.visibleRect = visibleRect;
                this.finderInnerThresholdPx = finderInnerThresholdPx;
                this.finderOuterThresholdPx = finderOuterThresholdPx;
            }
        }

        /** Returns true when the handler made use of the frame. */
        boolean handleFrame(Frame frame);
    }

    private final List<FrameHandler> mHandlers = new ArrayList<>();

    public void addFrameHandler(FrameHandler handler) {
        synchronized (mHandlers) {
            mHandlers.add(handler);
        }
    }

    /** Gives the frame to every handler; true when any of them made use of it. */
    boolean dispatch(FrameHandler.Frame frame) {
        List<FrameHandler> handlers;
        synchronized (mHandlers) {
            handlers = new ArrayList<>(mHandlers);
        }
        boolean handled = false;
        for (FrameHandler handler : handlers) {
            handled |= handler.handleFrame(frame);
        }
        return handled;
    }
}
