/*
 * Stateless singleton F that maps a Stream argument to that stream's inits(); the cast fails for
 * non-Stream input.
 */
package fj.data;

import fj.F;

final class InitsFunction implements F {
    private static final InitsFunction instance = new InitsFunction();
    
    private InitsFunction() {
    }
    
    public static F get() {
        return instance;
    }
    
    public Object f(Object stream) {
        return ((Stream) stream).inits();
    }
}
