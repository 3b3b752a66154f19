/*
 * Holds a function; f takes two arguments, casts the second to IO, and returns
 * List._lambda$traverseIO$18 of function, first argument and that IO.
 */
package fj.data;

import fj.F;
import fj.F2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListTraverseIO18Fn implements F2 {
    private final F function;
    private ListTraverseIO18Fn(F function) { this.function = function; }
    public static F2 lambdaFactory$(F function) { return new ListTraverseIO18Fn(function); }
    @Override
    public Object f(Object a, Object sb) {
        return List._lambda$traverseIO$18(function, a, (IO) sb);
    }
}
