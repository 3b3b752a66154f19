/*
 * Holds an int start and a long end and defers Stream.rangeTail(from, to); since to is a long, it
 * can hold values beyond Integer.MAX_VALUE.
 */
package fj.data;

import fj.F0;

final class RangeThunk implements F0 {
    private final int from;
    private final long to;
    
    private RangeThunk(int from, long to) {
        this.from = from;
        this.to = to;
    }
    
    public static F0 create(int from, long to) {
        return new RangeThunk(from, to);
    }
    
    public Object f() {
        return Stream.rangeTail(from, to);
    }
}
