/*
 * Holds a value; f casts its argument to List and returns List.Optic._lambda$null$1 of that value
 * and list.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticNull1Fn implements F {
    private final Object value;
    private ListOpticNull1Fn(Object value) { this.value = value; }
    public static F lambdaFactory$(Object value) { return new ListOpticNull1Fn(value); }
    @Override
    public Object f(Object ts) {
        return List.Optic._lambda$null$1(value, (List) ts);
    }
}
