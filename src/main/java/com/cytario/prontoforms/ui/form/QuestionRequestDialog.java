/*
 * Base for dialogs that report a result to a parent fragment or activity, tagged with the question
 * path and request code.
 */
package com.cytario.prontoforms.ui.form;

import android.content.Intent;

import com.cytario.prontoforms.ui.LifecycleObservableDialogFragment;

public abstract class QuestionRequestDialog extends LifecycleObservableDialogFragment implements QuestionRequest {

    public interface DialogResultListener {
        void onDialogResult(FormPath path, int requestCode, int resultCode, Intent data);
    }
}
