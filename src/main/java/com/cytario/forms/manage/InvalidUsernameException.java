/*
 * Checked exception that Client.getAuthToken throws, without a message, when a login names a user
 * other than the one already authenticated. Its four constructors mirror Exception's.
 */
package com.cytario.forms.manage;

public class InvalidUsernameException extends Exception {

    public InvalidUsernameException() {
    }

    public InvalidUsernameException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidUsernameException(Throwable throwable) {
        super(throwable);
    }

    public InvalidUsernameException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
