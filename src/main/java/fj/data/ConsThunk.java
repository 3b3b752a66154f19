/*
 * Holds one stream and defers Stream.consTail(stream) until f() is called, recomputing it on every
 * call.
 */
package fj.data;

import fj.F0;

final class ConsThunk implements F0 {
    private final Stream stream;
    
    private ConsThunk(Stream stream) {
        this.stream = stream;
    }
    
    public static F0 create(Stream stream) {
        return new ConsThunk(stream);
    }
    
    public Object f() {
        return Stream.consTail(stream);
    }
}
