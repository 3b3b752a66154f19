/*
 * Stateless singleton F that casts its argument to a function F and returns Stream.map_Step of it.
 */
package fj.data;

import fj.F;

final class MapFunction implements F {
    private static final MapFunction instance = new MapFunction();
    
    private MapFunction() {
    }
    
    public static F get() {
        return instance;
    }
    
    public Object f(Object f) {
        return Stream.map_Step((F) f);
    }
}
