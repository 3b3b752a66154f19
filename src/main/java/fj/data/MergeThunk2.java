/*
 * Same fields and factory as MergeThunk, but f() calls Stream.mergeRightTail(ord, left, right)
 * instead of mergeLeftTail; the argument order to the helper is unchanged.
 */
package fj.data;

import fj.F0;
import fj.Ord;

final class MergeThunk2 implements F0 {
    private final Ord ord;
    private final Stream left;
    private final Stream right;
    
    private MergeThunk2(Ord ord, Stream left, Stream right) {
        this.ord = ord;
        this.left = left;
        this.right = right;
    }
    
    public static F0 create(Ord ord, Stream left, Stream right) {
        return new MergeThunk2(ord, left, right);
    }
    
    public Object f() {
        return Stream.mergeRightTail(ord, left, right);
    }
}
