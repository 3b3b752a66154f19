/*
 * Captures an Ord and a stream and, when f() runs, calls Stream.mergePairsTail(ord, stream); the
 * Ord passes through unchanged to that helper.
 */
package fj.data;

import fj.F0;
import fj.Ord;

final class MergePairsThunk implements F0 {
    private final Ord ord;
    private final Stream stream;
    
    private MergePairsThunk(Ord ord, Stream stream) {
        this.ord = ord;
        this.stream = stream;
    }
    
    public static F0 create(Ord ord, Stream stream) {
        return new MergePairsThunk(ord, stream);
    }
    
    public Object f() {
        return Stream.mergePairsTail(ord, stream);
    }
}
