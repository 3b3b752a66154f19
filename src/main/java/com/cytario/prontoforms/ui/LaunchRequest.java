package com.cytario.prontoforms.ui;

import android.os.Bundle;

import com.cytario.prontoforms.ui.form.FormPath;

/**
 * A request to launch for a question (request code and arguments), kept while permissions are
 * asked for.
 */
public class LaunchRequest {
    private final FormPath mQuestionPath;
    private final int mRequest;
    private final Bundle mArguments;

    public LaunchRequest(FormPath questionPath, int request, Bundle arguments) {
        mQuestionPath = questionPath;
        mRequest = request;
        mArguments = arguments;
    }

    public FormPath getQuestionPath() {
        return mQuestionPath;
    }

    public int getRequest() {
        return mRequest;
    }

    public Bundle getArguments() {
        return mArguments;
    }
}
