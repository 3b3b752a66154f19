/*
 * Holds one captured value and, on each call to f, forwards it with the argument cast to List to
 * List._lambda$null$10.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull10Fn implements F {
    private final Object value;
    private ListNull10Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull10Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$10(value, (List) p1);
    }
}
