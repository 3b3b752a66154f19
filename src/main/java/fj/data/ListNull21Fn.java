/*
 * Binds a value at construction and, on each call to f, returns List._lambda$null$21 applied to it
 * and the argument cast to List.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull21Fn implements F {
    private final Object value;
    private ListNull21Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull21Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$21(value, (List) p1);
    }
}
