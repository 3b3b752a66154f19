/*
 * Captures a stream and a predicate p and defers Stream.spanTail(stream, p), so the stream is not
 * split when the thunk is built.
 */
package fj.data;

import fj.F;
import fj.F0;

final class SpanThunk implements F0 {
    private final Stream stream;
    private final F p;
    
    private SpanThunk(Stream stream, F p) {
        this.stream = stream;
        this.p = p;
    }
    
    public static F0 create(Stream stream, F p) {
        return new SpanThunk(stream, p);
    }
    
    public Object f() {
        return Stream.spanTail(stream, p);
    }
}
