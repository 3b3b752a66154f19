/*
 * Holds an Enumerator, a start value and a long step, and defers Stream.foreverTail(enumerator,
 * start, step) until f() is called. Nothing is enumerated when the thunk is built, and each call
 * starts again from the same start.
 */
package fj.data;

import fj.F0;

final class ForeverThunk implements F0 {
    private final Enumerator enumerator;
    private final Object start;
    private final long step;
    
    private ForeverThunk(Enumerator enumerator, Object start, long step) {
        this.enumerator = enumerator;
        this.start = start;
        this.step = step;
    }
    
    public static F0 create(Enumerator enumerator, Object start, long step) {
        return new ForeverThunk(enumerator, start, step);
    }
    
    public Object f() {
        return Stream.foreverTail(enumerator, start, step);
    }
}
