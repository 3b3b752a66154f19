/*
 * Wraps one list so that applying f to any value returns the result of calling that list's cons
 * with the value as argument.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListConsFn implements F {
    private final List list;
    private ListConsFn(List list) { this.list = list; }
    public static F lambdaFactory$(List list) { return new ListConsFn(list); }
    @Override
    public Object f(Object p1) {
        return list.cons(p1);
    }
}
