/*
 * Unchecked marker exception; InequalityChecker.check throws it when a compared answer is missing
 * or incompatible.
 */
package com.cytario.prontoforms.form;

public class IncompleteQuestionException extends IllegalStateException {
}
