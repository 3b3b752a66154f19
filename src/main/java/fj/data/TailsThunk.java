/*
 * Holds one stream and defers Stream.tailsTail(stream) until f() is called, recomputing it on each
 * call.
 */
package fj.data;

import fj.F0;

final class TailsThunk implements F0 {
    private final Stream stream;
    
    private TailsThunk(Stream stream) {
        this.stream = stream;
    }
    
    public static F0 create(Stream stream) {
        return new TailsThunk(stream);
    }
    
    public Object f() {
        return Stream.tailsTail(stream);
    }
}
