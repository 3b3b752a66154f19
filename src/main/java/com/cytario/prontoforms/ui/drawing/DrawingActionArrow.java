package com.cytario.prontoforms.ui.drawing;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Arrow drawing action.
 */
public class DrawingActionArrow extends DrawingActionShape {

    /**
     * Length of the segment forming the "feather"
     */
    private static final int ARROW_HEAD_LENGTH = 20;

    /**
     * Angle between feather line and the line parallel to arrow line
     */
    private static final int ARROW_HEAD_ANGLE = 45;

    //Matrix for rotating arrow EndPoint
    private transient Matrix mTempRotateMatrix;
    /**
     * Each array holds two points, x1, y1, x2, y2, of one head segment before rotation.
     */
    private transient float[] mTempPointsLine1;
    private transient float[] mTempPointsLine2;

    /**
     * Public constructor.
     */
    public DrawingActionArrow() {
        init();
    }

    private void init() {
        mTempRotateMatrix  = new Matrix();
        mTempPointsLine1 = new float[4];
        mTempPointsLine2 = new float[4];
    }

    @Override
    protected void drawShape(Canvas canvas, float startX, float startY, float endX, float endY, Paint paintShape) {
        //Nothing to draw while all coordinates are unset
        if (startX == 0 && startY == 0 && endX == 0 && endY == 0) {
            return;
        }

        // A zero-length line has no direction, so no head is drawn.
        if (startX == endX && startY == endY) {
            return;
        }
        //Arrow line
        canvas.drawLine(startX, startY, endX, endY, paintShape);

        //The feather line
        drawArrowHead(paintShape, canvas, startX, startY, endX, endY);
    }

    private void drawArrowHead(Paint paintShape, Canvas canvas, float startX, float startY, float endX, float endY) {
        //Setting start point for two segments forming the feather
        mTempPointsLine1[0] = endX - ARROW_HEAD_LENGTH;
        mTempPointsLine1[1] = endY;
        mTempPointsLine1[2] = endX;
        mTempPointsLine1[3] = endY;

        mTempPointsLine2[0] = endX;
        mTempPointsLine2[1] = endY + ARROW_HEAD_LENGTH;
        mTempPointsLine2[2] = endX;
        mTempPointsLine2[3] = endY;

        //Calculate angle in degrees between arrow line and horizontal lines
        final double lineAngle = Math.atan2(endY - startY, endX - startX) * 180 / Math.PI;

        //Calculate arrow head angle
        final double headAngle = lineAngle + ARROW_HEAD_ANGLE;

        //Rotate the arrow segments
        mTempRotateMatrix.setRotate((float) headAngle, endX, endY);
        mTempRotateMatrix.mapPoints(mTempPointsLine1);
        mTempRotateMatrix.mapPoints(mTempPointsLine2);

        //Draw both segments
        canvas.drawLine(mTempPointsLine1[0], mTempPointsLine1[1], mTempPointsLine1[2], mTempPointsLine1[3], paintShape);
        canvas.drawLine(mTempPointsLine2[0], mTempPointsLine2[1], mTempPointsLine2[2], mTempPointsLine2[3], paintShape);
    }

    /**
     * Transient scratch buffers are not serialized, so they are rebuilt after reading.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        init();
    }
}
