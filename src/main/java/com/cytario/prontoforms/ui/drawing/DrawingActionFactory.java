/*
 * Converts between integer tool ids and DrawingAction objects, so a selected drawing tool can be
 * kept as a plain int and turned into a fresh action when needed.
 */
package com.cytario.prontoforms.ui.drawing;

/**
 * Factory class used to create drawing action using the provided id.
 */
public class DrawingActionFactory {

    public static final int ACTION_ID_FREE = 0;
    public static final int ACTION_ID_LINE = 1;
    public static final int ACTION_ID_RECTANGLE = 2;
    public static final int ACTION_ID_OVAL = 3;
    public static final int ACTION_ID_ARROW = 4;
    public static final int ACTION_ID_TEXT = 5;

    public static DrawingAction makeDrawingAction(final int drawingAction) {
        // Every call builds a new instance, so actions made here share no state.
        switch (drawingAction) {
            case ACTION_ID_FREE: {
                return new DrawingActionFree();
            }
            case ACTION_ID_LINE: {
                return new DrawingActionLine();
            }
            case ACTION_ID_RECTANGLE: {
                return new DrawingActionRectangle();
            }
            case ACTION_ID_OVAL: {
                return new DrawingActionOval();
            }
            case ACTION_ID_ARROW: {
                return new DrawingActionArrow();
            }
            case ACTION_ID_TEXT: {
                return new DrawingActionText();
            }

            // An unknown id such as 7 or -1 falls back to free drawing instead of failing.
            default: {
                return new DrawingActionFree();
            }
        }
    }

    /**
     * @param action action to get Id.
     * @return actionId of the provided {@link DrawingAction}.
     */
    public static int getActionId(DrawingAction action) {
        // The checks run in order, so the first matching class decides the id. A null action
        // matches none and reaches the else branch, where action.getClass() throws
        // NullPointerException.
        if (action instanceof DrawingActionFree) {
            return ACTION_ID_FREE;
        } else if (action instanceof DrawingActionLine) {
            return ACTION_ID_LINE;
        } else if (action instanceof DrawingActionRectangle) {
            return ACTION_ID_RECTANGLE;
        } else if (action instanceof DrawingActionOval) {
            return ACTION_ID_OVAL;
        } else if (action instanceof DrawingActionArrow) {
            return ACTION_ID_ARROW;
        } else if (action instanceof DrawingActionText) {
            return ACTION_ID_TEXT;
        } else {
            // Unlike makeDrawingAction, an unrecognised type is rejected rather than mapped to
            // free drawing.
            throw new IllegalArgumentException("Unknown action type: " + action.getClass());
        }
    }
}
