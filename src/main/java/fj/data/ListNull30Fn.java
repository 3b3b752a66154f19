/*
 * Stores a value and, whenever f runs, delegates it and the argument cast to List to
 * List._lambda$null$30.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull30Fn implements F {
    private final Object value;
    private ListNull30Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull30Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$30(value, (List) p1);
    }
}
