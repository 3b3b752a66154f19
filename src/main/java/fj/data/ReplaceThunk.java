/*
 * Captures a P2 pair, a function f and a replacement value, and passes them to Stream.replaceTail
 * when evaluated; the pair is held by reference, not copied.
 */
package fj.data;

import fj.F;
import fj.F0;
import fj.P2;

final class ReplaceThunk implements F0 {
    private final P2 pair;
    private final F f;
    private final Object value;
    
    private ReplaceThunk(P2 pair, F f, Object value) {
        this.pair = pair;
        this.f = f;
        this.value = value;
    }
    
    public static F0 create(P2 pair, F f, Object value) {
        return new ReplaceThunk(pair, f, value);
    }
    
    public Object f() {
        return Stream.replaceTail(pair, f, value);
    }
}
