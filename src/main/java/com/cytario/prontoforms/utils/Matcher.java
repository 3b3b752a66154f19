/*
 * A single-method predicate that tells whether a value of type T matches.
 */
package com.cytario.prontoforms.utils;

public interface Matcher<T> {
    boolean matches(T t);
}
