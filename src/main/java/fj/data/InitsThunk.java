/*
 * Holds one stream and defers Stream.initsTail(stream) until f() is called, recomputing it on each
 * call.
 */
package fj.data;

import fj.F0;

final class InitsThunk implements F0 {
    private final Stream stream;
    
    private InitsThunk(Stream stream) {
        this.stream = stream;
    }
    
    public static F0 create(Stream stream) {
        return new InitsThunk(stream);
    }
    
    public Object f() {
        return Stream.initsTail(stream);
    }
}
