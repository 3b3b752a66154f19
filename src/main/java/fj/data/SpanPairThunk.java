/*
 * Holds a stream and a P1 and, only when f() runs, passes both to Stream.spanPairTail; the P1 is
 * not forced here.
 */
package fj.data;

import fj.F0;
import fj.P1;

final class SpanPairThunk implements F0 {
    private final Stream stream;
    private final P1 p;
    
    private SpanPairThunk(Stream stream, P1 p) {
        this.stream = stream;
        this.p = p;
    }
    
    public static F0 create(Stream stream, P1 p) {
        return new SpanPairThunk(stream, p);
    }
    
    public Object f() {
        return Stream.spanPairTail(stream, p);
    }
}
