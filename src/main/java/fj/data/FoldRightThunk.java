/*
 * Stores a stream, a two-argument function and a value z, and passes all three unchanged to
 * Stream.foldRightTail each time f() runs; the field named f is separate from the method f().
 */
package fj.data;

import fj.F0;
import fj.F2;

final class FoldRightThunk implements F0 {
    private final Stream stream;
    private final F2 f;
    private final Object z;
    
    private FoldRightThunk(Stream stream, F2 f, Object z) {
        this.stream = stream;
        this.f = f;
        this.z = z;
    }
    
    public static F0 create(Stream stream, F2 f, Object z) {
        return new FoldRightThunk(stream, f, z);
    }
    
    public Object f() {
        return Stream.foldRightTail(stream, f, z);
    }
}
