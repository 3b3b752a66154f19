/*
 * Shared stateless F2; f forwards its first argument and its second, cast to List, to
 * List.Optic._lambda$null$9.
 */
package fj.data;

import fj.F2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticNull9Fn implements F2 {
    private static final ListOpticNull9Fn instance = new ListOpticNull9Fn();
    private ListOpticNull9Fn() {}
    public static F2 lambdaFactory$() { return instance; }
    @Override
    public Object f(Object a, Object empty) {
        return List.Optic._lambda$null$9(a, (List) empty);
    }
}
