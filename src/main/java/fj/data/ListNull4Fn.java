/*
 * Keeps one value; f casts its argument to List and returns List._lambda$null$4 applied to both.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull4Fn implements F {
    private final Object value;
    private ListNull4Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull4Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$4(value, (List) p1);
    }
}
