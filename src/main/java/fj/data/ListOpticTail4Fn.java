/*
 * One shared instance; f casts its argument to List and returns List.Optic._lambda$tail$4 applied
 * to it.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticTail4Fn implements F {
    private static final ListOpticTail4Fn instance = new ListOpticTail4Fn();
    private ListOpticTail4Fn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object ts) {
        return List.Optic._lambda$tail$4((List) ts);
    }
}
