/*
 * Stateless F2 singleton that pairs an element with its index via P.p; the second argument must be
 * an Integer or the cast fails.
 */
package fj.data;

import fj.F2;
import fj.P;

final class PairIndexFunction implements F2 {
    private static final PairIndexFunction instance = new PairIndexFunction();
    
    private PairIndexFunction() {
    }
    
    public static F2 get() {
        return instance;
    }
    
    public Object f(Object a, Object index) {
        return P.p(a, (Integer) index);
    }
}
