/*
 * Unchecked exception holding a message and an optional cause, with no added behavior.
 */
package com.cytario.prontoforms;

@SuppressWarnings("serial")
public class NonFatalException extends RuntimeException {

	public NonFatalException(String s) {
		super(s);
	}

	public NonFatalException(String message, Throwable cause) {
		super(message, cause);
	}

}
