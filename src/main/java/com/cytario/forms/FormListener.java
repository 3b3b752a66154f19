/*
 * Callbacks for page-list and error changes, router repeat messages, validation failures with
 * their page, and form errors.
 */
package com.cytario.forms;

import com.cytario.prontoforms.PresentableError;

public interface FormListener
{
    void onPageListChanged();

    void onErrorChanged();

    void onRouterRepeatMessage(String message);

    void onFormValidationError(PageWrapper emptyPage);

    void onFormError(PresentableError error);
}
