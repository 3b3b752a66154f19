/*
 * Pairs two values of any types in one immutable object whose equality and hash come from both
 * parts, so tuples can serve as map keys or set members.
 */
package com.cytario.prontoforms.form;

import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Tuple<A, B> {

    public final A first;
    public final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple<A, B> create(A first, B second) {
        return new Tuple<>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tuple)) return false;
        Tuple<?, ?> tuple = (Tuple<?, ?>) o;
        // Objects.equals lets either part be null, so two tuples holding (null, null) are equal.
        return Objects.equals(first, tuple.first) && Objects.equals(second, tuple.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
