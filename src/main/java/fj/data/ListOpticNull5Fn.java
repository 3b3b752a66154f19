/*
 * Captures a list; the two-argument f casts its second argument to List and passes captured list,
 * first argument and that list to List.Optic._lambda$null$5.
 */
package fj.data;

import fj.F2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticNull5Fn implements F2 {
    private final List list;
    private ListOpticNull5Fn(List list) { this.list = list; }
    public static F2 lambdaFactory$(List list) { return new ListOpticNull5Fn(list); }
    @Override
    public Object f(Object p1, Object p2) {
        return List.Optic._lambda$null$5(list, p1, (List) p2);
    }
}
