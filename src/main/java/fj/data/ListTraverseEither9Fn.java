/*
 * Captures a function; its two-argument f casts the second argument to Either and passes function,
 * first argument and that Either to List._lambda$traverseEither$9.
 */
package fj.data;

import fj.F;
import fj.F2;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListTraverseEither9Fn implements F2 {
    private final F function;
    private ListTraverseEither9Fn(F function) { this.function = function; }
    public static F2 lambdaFactory$(F function) { return new ListTraverseEither9Fn(function); }
    @Override
    public Object f(Object a, Object eb) {
        return List._lambda$traverseEither$9(function, a, (Either) eb);
    }
}
