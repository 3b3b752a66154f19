/*
 * A Path that records each moveTo, lineTo and quadTo call in a serializable list, clearing the
 * list on reset, so the shape can be rebuilt after Java deserialization. Path itself is not
 * Serializable, so only the list is written. On reading, Path's no-argument constructor runs and
 * readObject replays the list onto the fresh native path.
 */
package com.cytario.prontoforms;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerializablePath extends Path implements Serializable {

    private static final long serialVersionUID = -4609986414811174699L;

    private static class PathAction implements Serializable {

        private static final long serialVersionUID = -3030901284420290876L;

        private float x,y,x2,y2;
        private PathActionType type;

        /**
         * Used for moveTo and lineTo, and x2 and y2 stay 0.
         */
        private PathAction(float x, float y, PathActionType type){
            this.x = x;
            this.y = y;
            this.type = type;
        }

        private PathAction(float x, float y, float x2, float y2, PathActionType type){
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
            this.type = type;
        }
    }

    private enum PathActionType {
        MOVE_TO, LINE_TO, QUAD_TO;
    }

    private List<PathAction> mActions;

    public SerializablePath(){
        super();
        mActions = new ArrayList<PathAction>();
    }

    @Override
    public void moveTo(float x, float y){
        mActions.add(new PathAction(x, y, PathActionType.MOVE_TO));
        // The action is recorded alongside the native call, and the two must stay paired or the
        // rebuilt path will differ from the one drawn.
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y){
        mActions.add(new PathAction(x, y, PathActionType.LINE_TO));
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2){
        mActions.add(new PathAction(x1, y1, x2, y2, PathActionType.QUAD_TO));
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void reset(){
        mActions.clear();
        super.reset();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        in.defaultReadObject();

        drawThisPath();
    }

    private void drawThisPath(){

        for (PathAction m : mActions) {

            switch (m.type) {

                case MOVE_TO:
                    // Calls the superclass directly so that replay does not append the same
                    // actions to mActions a second time.
                    super.moveTo(m.x, m.y);
                    break;
                case LINE_TO:
                    super.lineTo(m.x, m.y);
                    break;
                case QUAD_TO:
                    super.quadTo(m.x, m.y, m.x2, m.y2);
                    break;
            }
        }
    }
}
