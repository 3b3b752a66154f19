/*
 * Stateless F2 kept as one shared instance; f passes its first argument and its second, cast to
 * List, to List.Optic._lambda$null$3.
 */
package fj.data;

import fj.F2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticNull3Fn implements F2 {
    private static final ListOpticNull3Fn instance = new ListOpticNull3Fn();
    private ListOpticNull3Fn() {}
    public static F2 lambdaFactory$() { return instance; }
    @Override
    public Object f(Object p1, Object p2) {
        return List.Optic._lambda$null$3(p1, (List) p2);
    }
}
