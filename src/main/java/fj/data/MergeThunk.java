/*
 * Captures an Ord and two streams and defers Stream.mergeLeftTail(ord, left, right). MergeThunk2
 * keeps identical fields but calls mergeRightTail, so the two differ only in which helper runs.
 */
package fj.data;

import fj.F0;
import fj.Ord;

final class MergeThunk implements F0 {
    private final Ord ord;
    private final Stream left;
    private final Stream right;
    
    private MergeThunk(Ord ord, Stream left, Stream right) {
        this.ord = ord;
        this.left = left;
        this.right = right;
    }
    
    public static F0 create(Ord ord, Stream left, Stream right) {
        return new MergeThunk(ord, left, right);
    }
    
    public Object f() {
        return Stream.mergeLeftTail(ord, left, right);
    }
}
