/*
 * Every factory call returns one shared instance; f passes its argument uncast to
 * List.Optic._lambda$head$2.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticHead2Fn implements F {
    private static final ListOpticHead2Fn instance = new ListOpticHead2Fn();
    private ListOpticHead2Fn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object abc) {
        return List.Optic._lambda$head$2(abc);
    }
}
