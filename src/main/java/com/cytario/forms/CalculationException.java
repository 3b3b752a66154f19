/*
 * A checked exception type with no state of its own; its three constructors pass an optional
 * message and cause straight to Exception.
 */
package com.cytario.forms;

@SuppressWarnings("PMD.UncommentedEmptyConstructor")
public class CalculationException extends Exception {

    private static final long serialVersionUID = -2270938125406764038L;

    public CalculationException() {
    }

    public CalculationException(final String message) {
        super(message);
    }

    public CalculationException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
