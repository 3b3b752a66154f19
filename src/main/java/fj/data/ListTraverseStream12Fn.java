/*
 * Keeps a function; f casts its second argument to Stream and passes the function, first argument
 * and stream to List._lambda$traverseStream$12, returning its result.
 */
package fj.data;

import fj.F;
import fj.F2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListTraverseStream12Fn implements F2 {
    private final F function;
    private ListTraverseStream12Fn(F function) { this.function = function; }
    public static F2 lambdaFactory$(F function) { return new ListTraverseStream12Fn(function); }
    @Override
    public Object f(Object a, Object sb) {
        return List._lambda$traverseStream$12(function, a, (Stream) sb);
    }
}
