/*
 * Stateless shared instance; f casts its argument to List and returns List.Optic._lambda$nil$8
 * applied to it.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticNil8Fn implements F {
    private static final ListOpticNil8Fn instance = new ListOpticNil8Fn();
    private ListOpticNil8Fn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object ts) {
        return List.Optic._lambda$nil$8((List) ts);
    }
}
