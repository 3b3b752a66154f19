/*
 * Holds streams fs and xs and defers Stream.zappTail(fs, xs) until f() is called; the two are
 * passed in that fixed order.
 */
package fj.data;

import fj.F0;

final class ZappThunk implements F0 {
    private final Stream fs;
    private final Stream xs;
    
    private ZappThunk(Stream fs, Stream xs) {
        this.fs = fs;
        this.xs = xs;
    }
    
    public static F0 create(Stream fs, Stream xs) {
        return new ZappThunk(fs, xs);
    }
    
    public Object f() {
        return Stream.zappTail(fs, xs);
    }
}
