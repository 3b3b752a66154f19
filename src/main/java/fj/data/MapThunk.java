/*
 * Captures a stream and a function f and defers Stream.mapTail(stream, f), so no element is mapped
 * until f() is evaluated.
 */
package fj.data;

import fj.F;
import fj.F0;

final class MapThunk implements F0 {
    private final Stream stream;
    private final F f;
    
    private MapThunk(Stream stream, F f) {
        this.stream = stream;
        this.f = f;
    }
    
    public static F0 create(Stream stream, F f) {
        return new MapThunk(stream, f);
    }
    
    public Object f() {
        return Stream.mapTail(stream, f);
    }
}
