/*
 * Holds a P1 and defers Stream.spanFirstTail(p); the P1 is passed whole and is not forced here.
 */
package fj.data;

import fj.F0;
import fj.P1;

final class SpanFirstThunk implements F0 {
    private final P1 p;
    
    private SpanFirstThunk(P1 p) {
        this.p = p;
    }
    
    public static F0 create(P1 p) {
        return new SpanFirstThunk(p);
    }
    
    public Object f() {
        return Stream.spanFirstTail(p);
    }
}
