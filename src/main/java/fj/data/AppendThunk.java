/*
 * Defers joining two streams: it stores both references untouched and calls
 * Stream.appendTail(left, right) anew each time f() is evaluated.
 */
package fj.data;

import fj.F0;

final class AppendThunk implements F0 {
    private final Stream left;
    private final Stream right;
    
    private AppendThunk(Stream left, Stream right) {
        this.left = left;
        this.right = right;
    }
    
    public static F0 create(Stream left, Stream right) {
        return new AppendThunk(left, right);
    }
    
    public Object f() {
        return Stream.appendTail(left, right);
    }
}
