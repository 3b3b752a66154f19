/*
 * Pairs a captured value with the argument of f, cast to List, and returns whatever
 * List._lambda$null$13 yields for the two.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull13Fn implements F {
    private final Object value;
    private ListNull13Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull13Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$13(value, (List) p1);
    }
}
