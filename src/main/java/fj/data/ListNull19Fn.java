/*
 * Captures both a function and a value; f casts its argument to List and passes all three, in that
 * order, to List._lambda$null$19.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull19Fn implements F {
    private final F function;
    private final Object value;
    private ListNull19Fn(F function, Object value) { this.function = function; this.value = value; }
    public static F lambdaFactory$(F function, Object value) { return new ListNull19Fn(function, value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$19(function, value, (List) p1);
    }
}
