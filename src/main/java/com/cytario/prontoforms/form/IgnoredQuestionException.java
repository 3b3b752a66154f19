/*
 * Unchecked marker exception: an IllegalStateException that adds no state of its own.
 */
package com.cytario.prontoforms.form;

public class IgnoredQuestionException extends IllegalStateException {
}
