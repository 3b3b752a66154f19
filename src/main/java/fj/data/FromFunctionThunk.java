/*
 * Holds an Enumerator, a start value and a function f, and defers
 * Stream.fromFunctionTail(enumerator, start, f) until evaluation. The field f and the method f()
 * are distinct, and each call begins from the same start.
 */
package fj.data;

import fj.F;
import fj.F0;

final class FromFunctionThunk implements F0 {
    private final Enumerator enumerator;
    private final Object start;
    private final F f;
    
    private FromFunctionThunk(Enumerator enumerator, Object start, F f) {
        this.enumerator = enumerator;
        this.start = start;
        this.f = f;
    }
    
    public static F0 create(Enumerator enumerator, Object start, F f) {
        return new FromFunctionThunk(enumerator, start, f);
    }
    
    public Object f() {
        return Stream.fromFunctionTail(enumerator, start, f);
    }
}
