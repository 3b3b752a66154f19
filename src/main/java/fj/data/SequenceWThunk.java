/*
 * Captures two streams and defers Stream.sequenceWTail(stream, other) until f() is called; the
 * order of the two arguments is kept as given.
 */
package fj.data;

import fj.F0;

final class SequenceWThunk implements F0 {
    private final Stream stream;
    private final Stream other;
    
    private SequenceWThunk(Stream stream, Stream other) {
        this.stream = stream;
        this.other = other;
    }
    
    public static F0 create(Stream stream, Stream other) {
        return new SequenceWThunk(stream, other);
    }
    
    public Object f() {
        return Stream.sequenceWTail(stream, other);
    }
}
