/*
 * Shared stateless thunk whose f() returns Stream.nil(); get() hands out the single instance.
 */
package fj.data;

import fj.F0;

final class NilThunk implements F0 {
    private static final NilThunk instance = new NilThunk();
    
    private NilThunk() {
    }
    
    public static F0 get() {
        return instance;
    }
    
    public Object f() {
        return Stream.nil();
    }
}
