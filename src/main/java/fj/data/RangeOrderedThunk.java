/*
 * Captures the inputs to continue an enumerated range, namely the Enumerator, the value from, a
 * long step, an Ordering and the bound to. When f() runs it forwards all five to
 * Stream.enumeratorRangeTail in the same order the factory takes them, so callers must keep that
 * order.
 */
package fj.data;

import fj.F0;
import fj.Ordering;

final class RangeOrderedThunk implements F0 {
    private final Enumerator enumerator;
    private final Object from;
    private final long step;
    private final Ordering ordering;
    private final Object to;
    
    private RangeOrderedThunk(Enumerator enumerator, Object from, long step, Ordering ordering, Object to) {
        this.enumerator = enumerator;
        this.from = from;
        this.step = step;
        this.ordering = ordering;
        this.to = to;
    }
    
    public static F0 create(Enumerator enumerator, Object from, long step, Ordering ordering, Object to) {
        return new RangeOrderedThunk(enumerator, from, step, ordering, to);
    }
    
    public Object f() {
        return Stream.enumeratorRangeTail(enumerator, from, step, ordering, to);
    }
}
