/*
 * Shared stateless instance whose f casts its argument to P2 and returns
 * List.Optic._lambda$cons$11 of it; other types throw ClassCastException.
 */
package fj.data;

import fj.F;
import fj.P2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticCons11Fn implements F {
    private static final ListOpticCons11Fn instance = new ListOpticCons11Fn();
    private ListOpticCons11Fn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object p) {
        return List.Optic._lambda$cons$11((P2) p);
    }
}
