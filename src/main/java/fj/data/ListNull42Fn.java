/*
 * Pairs a stored value with the argument of f, cast to List, and returns List._lambda$null$42 of
 * the two.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull42Fn implements F {
    private final Object value;
    private ListNull42Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull42Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$42(value, (List) p1);
    }
}
