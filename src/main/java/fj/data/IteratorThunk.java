/*
 * Captures an Iterator and passes it to Stream.iteratorStreamTail only when f() runs; the iterator
 * object is shared, so its position carries across calls.
 */
package fj.data;

import fj.F0;

import java.util.Iterator;

final class IteratorThunk implements F0 {
    private final Iterator iterator;
    
    private IteratorThunk(Iterator iterator) {
        this.iterator = iterator;
    }
    
    public static F0 create(Iterator iterator) {
        return new IteratorThunk(iterator);
    }
    
    public Object f() {
        return Stream.iteratorStreamTail(iterator);
    }
}
