/*
 * Fixes a predicate p and passes each P2 accumulator it receives to Stream.indexOfStep, returning
 * whatever that step returns.
 */
package fj.data;

import fj.F;
import fj.P2;

final class IndexOfFunction implements F {
    private final F p;
    
    private IndexOfFunction(F p) {
        this.p = p;
    }
    
    public static F create(F p) {
        return new IndexOfFunction(p);
    }
    
    public Object f(Object acc) {
        return Stream.indexOfStep(p, (P2) acc);
    }
}
