/*
 * Connects a custom keyboard to an activity or dialog fragment by installing a lifecycle observer
 * built from a handler factory. It then reads the handler through that observer to answer
 * show-state queries and to close the keyboard. As a page event listener, it closes the keyboard
 * when the form scrolls or another page is selected.
 */
package com.cytario.prontoforms.viewmodels;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import com.cytario.prontoforms.ui.LifecycleObservableActivity;
import com.cytario.prontoforms.ui.LifecycleObservableDialogFragment;
import com.cytario.prontoforms.ui.ProntoKeyboardHandler;
import com.cytario.prontoforms.ui.ProntoKeyboardLifecycleObserver;
import com.cytario.prontoforms.ui.form.PageEventListener;
import com.cytario.prontoforms.ui.form.views.BaseTextBox;

@SuppressWarnings({"WeakerAccess"})
public final class ProntoKeyboardViewModel extends ViewModel implements PageEventListener {

    // Receives the saved state bundle so the observer can create the handler with restored state.
    @FunctionalInterface
    public interface ProntoKeyboardHandlerFactory {
        ProntoKeyboardHandler create(Bundle savedInstanceState);
    }

    private ProntoKeyboardLifecycleObserver mLifeCycleObserver;

    // One of these setup methods must run before any other method, since they all dereference the
    // observer.
    public void setupProntoKeyboardWithLifecycleObserver(LifecycleObservableActivity activity,
                                                         ProntoKeyboardHandlerFactory prontoKeyboardHandler) {
        mLifeCycleObserver = new ProntoKeyboardLifecycleObserver(prontoKeyboardHandler);
        activity.setLifecycleObserver(mLifeCycleObserver);
    }

    public void setupProntoKeyboardWithLifecycleObserver(LifecycleObservableDialogFragment fragment,
                                                         ProntoKeyboardHandlerFactory prontoKeyboardHandler) {
        mLifeCycleObserver = new ProntoKeyboardLifecycleObserver(prontoKeyboardHandler);
        fragment.setLifecycleObserver(mLifeCycleObserver);
    }

    // Returns the observer's current handler, which is null-checked in the scroll and page
    // callbacks.
    public BaseTextBox.ProntoKeyboardListener getListener() {
        return mLifeCycleObserver.getProntoKeyboardHandler();
    }

    public boolean isProntoKeyboardShowing() {
        return mLifeCycleObserver.getProntoKeyboardHandler().isProntoKeyboardShowing();
    }

    public void closeProntoKeyboard() {
        mLifeCycleObserver.getProntoKeyboardHandler().closeProntoKeyboard(false);
    }

    // Closes the keyboard only when a handler exists and the keyboard is active. The page callback
    // below applies the same rule.
    @Override
    public void didScroll() {
        ProntoKeyboardHandler prontoKeyboardHandler = mLifeCycleObserver.getProntoKeyboardHandler();
        if (prontoKeyboardHandler != null && prontoKeyboardHandler.isProntoKeyboardActive()) {
            prontoKeyboardHandler.closeProntoKeyboard(false);
        }
    }

    @Override
    public void didSelectPage() {
        ProntoKeyboardHandler prontoKeyboardHandler = mLifeCycleObserver.getProntoKeyboardHandler();
        if (prontoKeyboardHandler != null && prontoKeyboardHandler.isProntoKeyboardActive()) {
            prontoKeyboardHandler.closeProntoKeyboard(false);
        }
    }

}
