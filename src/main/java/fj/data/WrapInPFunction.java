/*
 * Stateless singleton F that wraps its argument with the one-argument P.p; get() returns the
 * shared instance.
 */
package fj.data;

import fj.F;
import fj.P;

final class WrapInPFunction implements F {
    private static final WrapInPFunction instance = new WrapInPFunction();
    
    private WrapInPFunction() {
    }
    
    public static F get() {
        return instance;
    }
    
    public Object f(Object a) {
        return P.p(a);
    }
}
