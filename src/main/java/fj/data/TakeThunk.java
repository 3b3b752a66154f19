/*
 * Holds a stream and a count n and defers Stream.takeTail(stream, n); n is stored as given, with
 * no check made here.
 */
package fj.data;

import fj.F0;

final class TakeThunk implements F0 {
    private final Stream stream;
    private final int n;
    
    private TakeThunk(Stream stream, int n) {
        this.stream = stream;
        this.n = n;
    }
    
    public static F0 create(Stream stream, int n) {
        return new TakeThunk(stream, n);
    }
    
    public Object f() {
        return Stream.takeTail(stream, n);
    }
}
