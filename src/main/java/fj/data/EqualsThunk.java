/*
 * A stateless shared thunk whose f() returns Stream.equalsFallback(); get() always returns the
 * same instance.
 */
package fj.data;

import fj.F0;

final class EqualsThunk implements F0 {
    private static final EqualsThunk instance = new EqualsThunk();
    
    private EqualsThunk() {
    }
    
    public static F0 get() {
        return instance;
    }
    
    public Object f() {
        return Stream.equalsFallback();
    }
}
