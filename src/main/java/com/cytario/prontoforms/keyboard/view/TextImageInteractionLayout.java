/*
 * Interactive view of a recognized image. The overlay inside the zoom child shows the image as its
 * background, with one graphic per recognized word. A single tap inserts the word under the finger
 * into the focused field. A long press starts rectangle selection, and every word inside the
 * rectangle is inserted on release. Overlay touches go to a gesture detector and also to the
 * overlay's own handler. updateView uses a generation counter, so only the latest of overlapping
 * updates loads boxes and sets the image.
 */
package com.cytario.prontoforms.keyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.otaliastudios.zoom.ZoomLayout;
import com.cytario.prontoforms.keyboard.OCRTextGraphic;
import com.cytario.prontoforms.keyboard.R;

import java.util.ArrayList;

public class TextImageInteractionLayout extends FrameLayout implements DrawView.Listener {

        /**
         * Null until a field is focused; taps and selections then insert nothing.
         */
        private EditTextHandler mEditTextHandler;

        private ZoomLayout mZoomLayout;
        private DrawView mGraphicOverlay;
        /**
         * Set by the container handler; the gestures read it to ignore input while a frame is
         * being processed.
         */
        private Boolean mUserInteractionEnabled;
        private GestureDetector mGestureDetector;
        /**
         * Raised on each updateView call; background work compares it with its own copy to drop
         * outdated updates.
         */
        private int mUpdateGeneration;

        class OverlayGesture extends GestureDetector.SimpleOnGestureListener {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press starts selection only when selection mode is off and interaction is
                // enabled.
                if (!mGraphicOverlay.isShowSelector() && mUserInteractionEnabled) {
                    showMultiSelect();
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap during selection, or while interaction is off, leaves selection mode
                // instead of inserting text.
                if (mGraphicOverlay.isShowSelector() || !mUserInteractionEnabled) {
                    hideMultiSelect();
                } else {
                    final int x = (int)e.getX();
                    final int y = (int)e.getY();
                    // Looks up the word at the tap point through the overlay, using the overlay's
                    // own touch coordinates.
                    final String value = mGraphicOverlay.getText(x, y);
                    if (value != null && !value.isEmpty() && mEditTextHandler != null){
                        //simulate key press
                        mEditTextHandler.sendText(value);
                    }
                }
                return true;
            }
        }

        public TextImageInteractionLayout(Context context) {
            super(context);
        }

        public TextImageInteractionLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextImageInteractionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onViewAdded(View child) {
            // Wiring happens when the zoom child is added, so the overlay, the delegate and the
            // detector exist only after that child has been attached.
            super.onViewAdded(child);
            if (child.getId() == R.id.zoom_layout){
                mZoomLayout = (ZoomLayout) child;
                mGraphicOverlay = mZoomLayout.findViewById(R.id.textImageOverlay);
                mGraphicOverlay.setDelegate(this);
                mGestureDetector = new GestureDetector(mGraphicOverlay.getContext(), new TextImageInteractionLayout.OverlayGesture());
                mGraphicOverlay.setOnTouchListener((v, event) -> {
                    mGestureDetector.onTouchEvent(event);
                    // Returning false lets the overlay's own onTouchEvent run as well, so a drag
                    // moves the selection rectangle while the detector watches for taps and long
                    // presses.
                    return false;
                });
            }
        }

        @Override
        public void onComplete(Rect selectRect) {
            // Each string is inserted separately, so sendText's spacing rule separates the words:
            // "a" and "b" sent after "x" give "x a b".
            for (String text : mGraphicOverlay.getText(selectRect)) {
                if (mEditTextHandler != null){
                    mEditTextHandler.sendText(text);
                }
            }
        }

        private void showMultiSelect() {
            mGraphicOverlay.showSelector();
        }

        @Override
        public void hideMultiSelect() {
            mGraphicOverlay.hideSelector();
        }

        @SuppressLint("ClickableViewAccessibility")
        public void updateView(final TextImageOverlayViewModel.TextImageOverlayData data) {
            final int generation;
            synchronized (this) {
                // Raising the generation and clearing under the lock means an older loader either
                // finishes before the clear or sees the new generation and skips.
                generation = ++mUpdateGeneration;
                mGraphicOverlay.clear();
            }
            // The old image is removed at once; the new one appears only after the boxes have
            // loaded.
            mGraphicOverlay.setBackground(null);
            new Thread(() -> {
                //Load the text boxes
                synchronized (TextImageInteractionLayout.this) {
                    // Skipped if a newer update started before this thread took the lock.
                    if (generation == mUpdateGeneration) {
                        loadBoundingBoxes(data.getFireBaseVisionText());
                    }
                }
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    // The image is set on the main thread, and only if no newer update has started
                    // since this thread began.
                    if (generation != mUpdateGeneration) {
                        return;
                    }
                    //load the bitmap
                    BitmapDrawable ob = new BitmapDrawable(mGraphicOverlay.getResources(), data.getBitmap());
                    mGraphicOverlay.setBackground(ob);
                });
            }).start();
        }

        /**
         * Takes the same monitor as the checks in updateView; a null list adds nothing.
         */
        synchronized private void loadBoundingBoxes(final ArrayList<FirebaseVisionText.Element> fireBaseVisionText) {
            if (fireBaseVisionText != null) {
                for (FirebaseVisionText.Element block : fireBaseVisionText) {
                    final OCRTextGraphic ocrTextGraphic = new OCRTextGraphic(block);
                    mGraphicOverlay.add(ocrTextGraphic);
                }
            }
        }

        public void setCurrentlyFocusedEditText(EditText editText) {
            mEditTextHandler = new EditTextHandler(editText);
        }

        public void setUserInteractionEnabled(final Boolean isEnabled){
            mUserInteractionEnabled = isEnabled;
        }

        public void reduceOpacity() {
            // Dims the image while a new frame is processed; reset restores full opacity.
            mZoomLayout.setAlpha(0.5f);
        }
        public void reset() {
            mZoomLayout.setAlpha(1f);
            // Returns to zoom level 1 without animation, so a new image starts unzoomed.
            mZoomLayout.zoomTo(1.0f, false);
        }
    }
