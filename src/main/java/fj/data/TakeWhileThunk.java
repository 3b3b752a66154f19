/*
 * Captures a stream and a predicate p and defers Stream.takeWhileTail(stream, p), so no element is
 * tested until f() is evaluated.
 */
package fj.data;

import fj.F;
import fj.F0;

final class TakeWhileThunk implements F0 {
    private final Stream stream;
    private final F p;
    
    private TakeWhileThunk(Stream stream, F p) {
        this.stream = stream;
        this.p = p;
    }
    
    public static F0 create(Stream stream, F p) {
        return new TakeWhileThunk(stream, p);
    }
    
    public Object f() {
        return Stream.takeWhileTail(stream, p);
    }
}
