/*
 * Keeps a P1 and hands it, with the uncast argument of f, to List._lambda$null$14, returning that
 * method's result.
 */
package fj.data;

import fj.F;
import fj.P1;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull14Fn implements F {
    private final P1 thunk;
    private ListNull14Fn(P1 thunk) { this.thunk = thunk; }
    public static F lambdaFactory$(P1 thunk) { return new ListNull14Fn(thunk); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$14(thunk, p1);
    }
}
