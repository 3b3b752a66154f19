/*
 * Checked exception with the four standard message and cause constructors; it adds no state or
 * behavior of its own.
 */
package com.cytario.forms.manage;

public class NotConnectedException extends Exception {

    private static final long serialVersionUID = 1461895230736115756L;

    public NotConnectedException() {
        super();
    }

    public NotConnectedException(String detailMessage) {
        super(detailMessage);
    }

    public NotConnectedException(Throwable throwable) {
        super(throwable);
    }

    public NotConnectedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
