/*
 * Turns a stream into an F from index to element: f casts its argument to Integer and calls index
 * on the captured stream, failing on non-Integer input.
 */
package fj.data;

import fj.F;

final class IndexFunction implements F {
    private final Stream stream;
    
    private IndexFunction(Stream stream) {
        this.stream = stream;
    }
    
    public static F create(Stream stream) {
        return new IndexFunction(stream);
    }
    
    public Object f(Object i) {
        return stream.index((Integer) i);
    }
}
