/*
 * Stateless F2 singleton that casts its arguments to a predicate F and a Stream, then delegates to
 * Stream.filterStep.
 */
package fj.data;

import fj.F;
import fj.F2;

final class FilterFunction implements F2 {
    private static final FilterFunction instance = new FilterFunction();
    
    private FilterFunction() {
    }
    
    public static F2 get() {
        return instance;
    }
    
    public Object f(Object p, Object stream) {
        return Stream.filterStep((F) p, (Stream) stream);
    }
}
