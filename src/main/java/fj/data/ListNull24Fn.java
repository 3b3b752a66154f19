/*
 * Holds one value; f casts its argument to List, so a non-List input throws ClassCastException,
 * then delegates to List._lambda$null$24.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull24Fn implements F {
    private final Object value;
    private ListNull24Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull24Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$24(value, (List) p1);
    }
}
