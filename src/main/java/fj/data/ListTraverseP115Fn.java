/*
 * Captures a function; the two-argument f casts its second argument to P1 and delegates function,
 * first argument and that value to List._lambda$traverseP1$15.
 */
package fj.data;

import fj.F;
import fj.F2;
import fj.P1;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListTraverseP115Fn implements F2 {
    private final F function;
    private ListTraverseP115Fn(F function) { this.function = function; }
    public static F2 lambdaFactory$(F function) { return new ListTraverseP115Fn(function); }
    @Override
    public Object f(Object a, Object sb) {
        return List._lambda$traverseP1$15(function, a, (P1) sb);
    }
}
