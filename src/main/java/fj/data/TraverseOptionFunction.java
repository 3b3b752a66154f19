/*
 * Binds a function f and, as an F2, passes each element and the Option accumulator to
 * Stream.traverseOptionStep; a non-Option second argument fails the cast.
 */
package fj.data;

import fj.F;
import fj.F2;

final class TraverseOptionFunction implements F2 {
    private final F f;
    
    private TraverseOptionFunction(F f) {
        this.f = f;
    }
    
    public static F2 create(F f) {
        return new TraverseOptionFunction(f);
    }
    
    public Object f(Object a, Object b) {
        return Stream.traverseOptionStep(f, a, (Option) b);
    }
}
