/*
 * Fixes one stream and, given a function, returns stream.map of it, so the same stream can be
 * mapped by many functions.
 */
package fj.data;

import fj.F;

final class StreamMapper implements F {
    private final Stream stream;
    
    private StreamMapper(Stream stream) {
        this.stream = stream;
    }
    
    public static F create(Stream stream) {
        return new StreamMapper(stream);
    }
    
    public Object f(Object f) {
        return stream.map((F) f);
    }
}
