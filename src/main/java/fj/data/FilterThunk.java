/*
 * Captures a stream and a predicate p and defers Stream.filterTail(stream, p) until f() runs, so
 * nothing is filtered when the thunk is built.
 */
package fj.data;

import fj.F;
import fj.F0;

final class FilterThunk implements F0 {
    private final Stream stream;
    private final F p;
    
    private FilterThunk(Stream stream, F p) {
        this.stream = stream;
        this.p = p;
    }
    
    public static F0 create(Stream stream, F p) {
        return new FilterThunk(stream, p);
    }
    
    public Object f() {
        return Stream.filterTail(stream, p);
    }
}
