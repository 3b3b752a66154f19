/*
 * Binds one stream and a function f, and given another stream bs calls Stream.zipWithStep(stream,
 * f, bs); bs must be a Stream or the cast fails.
 */
package fj.data;

import fj.F;

final class ZipWithFunction implements F {
    private final Stream stream;
    private final F f;
    
    private ZipWithFunction(Stream stream, F f) {
        this.stream = stream;
        this.f = f;
    }
    
    public static F create(Stream stream, F f) {
        return new ZipWithFunction(stream, f);
    }
    
    public Object f(Object bs) {
        return Stream.zipWithStep(stream, f, (Stream) bs);
    }
}
