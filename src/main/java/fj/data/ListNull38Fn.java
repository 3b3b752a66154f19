/*
 * Holds a value; f casts its argument to Integer, not List, before passing both to
 * List._lambda$null$38, so other types throw ClassCastException.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull38Fn implements F {
    private final Object value;
    private ListNull38Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull38Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$38(value, (Integer) p1);
    }
}
