/*
 * Stateless, so the factory always returns one shared instance; f casts its argument to List and
 * forwards it to List.Optic._lambda$cons$10.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticCons10Fn implements F {
    private static final ListOpticCons10Fn instance = new ListOpticCons10Fn();
    private ListOpticCons10Fn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object list) {
        return List.Optic._lambda$cons$10((List) list);
    }
}
