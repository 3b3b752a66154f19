/*
 * Holds an int start and defers Stream.rangeFromTail(from) until f() is called, recomputing it
 * each call.
 */
package fj.data;

import fj.F0;

final class RangeIntThunk implements F0 {
    private final int from;
    
    private RangeIntThunk(int from) {
        this.from = from;
    }
    
    public static F0 create(int from) {
        return new RangeIntThunk(from);
    }
    
    public Object f() {
        return Stream.rangeFromTail(from);
    }
}
