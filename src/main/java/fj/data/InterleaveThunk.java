/*
 * Captures two streams and, only when f() runs, calls Stream.interleaveTail(left, right); the
 * order of left and right is kept exactly as given.
 */
package fj.data;

import fj.F0;

final class InterleaveThunk implements F0 {
    private final Stream left;
    private final Stream right;
    
    private InterleaveThunk(Stream left, Stream right) {
        this.left = left;
        this.right = right;
    }
    
    public static F0 create(Stream left, Stream right) {
        return new InterleaveThunk(left, right);
    }
    
    public Object f() {
        return Stream.interleaveTail(left, right);
    }
}
