/*
 * Binds a function f and, as an F2, passes each element and the IO accumulator to
 * Stream.traverseIOStep; the second argument must be an IO.
 */
package fj.data;

import fj.F;
import fj.F2;

final class TraverseIOFunction implements F2 {
    private final F f;
    
    private TraverseIOFunction(F f) {
        this.f = f;
    }
    
    public static F2 create(F f) {
        return new TraverseIOFunction(f);
    }
    
    public Object f(Object a, Object b) {
        return Stream.traverseIOStep(f, a, (IO) b);
    }
}
