/*
 * Stateless singleton F that wraps its argument with Option.some; get() returns the one shared
 * instance to every caller.
 */
package fj.data;

import fj.F;

final class OptionSomeFunction implements F {
    private static final OptionSomeFunction instance = new OptionSomeFunction();
    
    private OptionSomeFunction() {
    }
    
    public static F get() {
        return instance;
    }
    
    public Object f(Object a) {
        return Option.some(a);
    }
}
