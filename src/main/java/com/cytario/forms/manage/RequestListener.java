/*
 * Callbacks that report progress, errors, authentication, a settings request and the completion of
 * a Request.
 */
package com.cytario.forms.manage;

import com.cytario.prontoforms.PresentableError;

public interface RequestListener {

    void onProgress(Progress progress);

    void onError(PresentableError presentableError);

    void onAuthenticated();

    void onRequestSettings();

    void onRequestComplete(Request request);
}
