/*
 * Implements F2 with a captured value; f takes two arguments, casts the second to List, and passes
 * value, first argument and list to List.Optic._lambda$null$0.
 */
package fj.data;

import fj.F2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticNull0Fn implements F2 {
    private final Object value;
    private ListOpticNull0Fn(Object value) { this.value = value; }
    public static F2 lambdaFactory$(Object value) { return new ListOpticNull0Fn(value); }
    @Override
    public Object f(Object a, Object bs) {
        return List.Optic._lambda$null$0(value, a, (List) bs);
    }
}
