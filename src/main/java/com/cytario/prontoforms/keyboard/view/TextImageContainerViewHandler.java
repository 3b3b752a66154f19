/*
 * Owns the inflated layout that shows the result of recognizing text in a captured frame,
 * switching between a progress bar, an error message and the interactive text image.
 * processCameraFrame hides the result, shows progress, dims the interaction layout, disables
 * touches, and then asks the view model to process the frame. When the view model's live data
 * emits, the observer turns interaction back on and shows either the image with its boxes or the
 * error text. The view model is scoped to the activity, so handlers built for the same activity
 * share it.
 */
package com.cytario.prontoforms.keyboard.view;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.keyboard.R;

import java.io.InputStream;

import kotlin.jvm.functions.Function0;

public class TextImageContainerViewHandler {

    private final ViewGroup mContainer;
    private final View mLayout;
    private ProgressBar mProgressBar;
    private TextView mErrorTextView;
    /**
     * Inflated once and attached to the container again on each successful result.
     */
    private TextImageInteractionLayout mTextImageInteractionLayout;
    private final TextImageOverlayViewModel mTextImageOverlayViewModel;

    @SuppressLint("ClickableViewAccessibility")
    public TextImageContainerViewHandler(final AppCompatActivity context) {

        mTextImageOverlayViewModel = ViewModelProviders.of(context).get(TextImageOverlayViewModel.class);
        Size size = ActivityExtensionsKt.getDisplaySize(context);
        // The display size is handed to the view model as its keyboard size before any frame is
        // processed.
        mTextImageOverlayViewModel.setKeyboardSize(new Point(size.getWidth(), size.getHeight()));

        final LayoutInflater inflater = context.getLayoutInflater();
        // Inflated without a parent, so the caller must attach getLayout() to its own view
        // hierarchy.
        mLayout = inflater.inflate(R.layout.text_image_container_frame_layout, null);
        mContainer = mLayout.findViewById(R.id.text_image_container);
        mProgressBar = mLayout.findViewById(R.id.progressbar);
        mErrorTextView = mLayout.findViewById(R.id.error_text_view);
        mTextImageInteractionLayout = (TextImageInteractionLayout) inflater.inflate(R.layout.text_image_interaction_layout, null);

        // The observer is bound to the activity's lifecycle, so it receives results only while the
        // activity is active.
        mTextImageOverlayViewModel.getTextImageOverlayDataLiveData().observe(context, textImageOverlayData -> {
            mProgressBar.clearAnimation();
            setUserInteractionEnabled(true);
            updateView(textImageOverlayData);
        });
    }

    /**
     * Posts to the main looper, so callers on other threads can use it. The UI changes and the
     * view-model call then run in order on the main thread. The stream supplier is passed on
     * without being called here.
     */
    public void processCameraFrame(final Function0<InputStream> fetchInputStreamFromVideoCapture, final int rotation) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mErrorTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
            mProgressBar.animate();
            mTextImageInteractionLayout.reduceOpacity();
            setUserInteractionEnabled(false);
            mTextImageOverlayViewModel.processCameraFrame(fetchInputStreamFromVideoCapture, rotation);
        });
    }

    /**
     * Recycles the bitmap of the last emitted result, then cancels any recognition still running.
     */
    public void clean() {
        recycleBitmaps();
        mTextImageOverlayViewModel.cancelOCRProcessing();

    }
    public boolean shouldShowProntoKeyboard(){
        return mTextImageOverlayViewModel.shouldShowProntoKeyboard();
    }

    public void setCurrentlyFocusedEditText(final EditText editText) {
        if (mTextImageInteractionLayout != null) {
            mTextImageInteractionLayout.setCurrentlyFocusedEditText(editText);
        }
    }

    public View getLayout() {
        return mLayout;
    }

    private void setUserInteractionEnabled(final Boolean isEnabled) {
        mTextImageInteractionLayout.setUserInteractionEnabled(isEnabled);
    }

    private void recycleBitmaps(){
        // Reads the current live-data value, which is null if nothing has been emitted yet; in
        // that case nothing is recycled.
        TextImageOverlayViewModel.TextImageOverlayData textImageOverlayData = mTextImageOverlayViewModel.getTextImageOverlayDataLiveData().getValue();
        if (textImageOverlayData != null) {
            textImageOverlayData.recycleBitmap();
        }
    }

    private void updateView(final TextImageOverlayViewModel.TextImageOverlayData textImageOverlayData) {
        // An error id of -1 means success; any other value is used as a string resource for the
        // error text.
        if (textImageOverlayData.getErrorMessageResourceId() == -1) {
            addView(mTextImageInteractionLayout);
            // Undoes reduceOpacity and any zoom left from the previous image before the new data
            // is shown.
            mTextImageInteractionLayout.reset();
            mTextImageInteractionLayout.updateView(textImageOverlayData);
            mErrorTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            mErrorTextView.setText(textImageOverlayData.getErrorMessageResourceId());
            mErrorTextView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the container before adding, so re-adding the same interaction layout, which is
     * still a child of the container, does not fail because the view already has a parent.
     */
    private void addView(final View childView) {
        if (mContainer.getChildCount() > 0) {
            mContainer.removeAllViews();
        }
        mContainer.addView(childView);
    }

    public int getKeyboardHeight() {
      return mTextImageOverlayViewModel.getKeyboardHeight();
    }
}
