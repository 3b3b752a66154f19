/*
 * Stateless F2 singleton that casts its first argument to Stream and calls Stream.reverseStep with
 * it and the untouched accumulator.
 */
package fj.data;

import fj.F2;

final class ReverseFunction implements F2 {
    private static final ReverseFunction instance = new ReverseFunction();
    
    private ReverseFunction() {
    }
    
    public static F2 get() {
        return instance;
    }
    
    public Object f(Object stream, Object acc) {
        return Stream.reverseStep((Stream) stream, acc);
    }
}
