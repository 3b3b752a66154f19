/*
 * Wraps another F0 and, when evaluated, passes that thunk itself, not its value, to
 * Stream.snocTail.
 */
package fj.data;

import fj.F0;

final class SnocThunk implements F0 {
    private final F0 tail;
    
    private SnocThunk(F0 tail) {
        this.tail = tail;
    }
    
    public static F0 create(F0 tail) {
        return new SnocThunk(tail);
    }
    
    public Object f() {
        return Stream.snocTail(tail);
    }
}
