/*
 * Keeps a value and combines it with the List-cast argument of f through List._lambda$null$27,
 * whose result is returned directly.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull27Fn implements F {
    private final Object value;
    private ListNull27Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListNull27Fn(value); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$27(value, (List) p1);
    }
}
