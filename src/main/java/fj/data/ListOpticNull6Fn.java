/*
 * Captures a list and passes it, with the argument of f cast to List, to
 * List.Optic._lambda$null$6.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticNull6Fn implements F {
    private final List list;
    private ListOpticNull6Fn(List list) { this.list = list; }
    public static F lambdaFactory$(List list) { return new ListOpticNull6Fn(list); }
    @Override
    public Object f(Object a) {
        return List.Optic._lambda$null$6(list, (List) a);
    }
}
