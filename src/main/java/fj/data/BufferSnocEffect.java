/*
 * Wraps a List.Buffer as an Effect1 whose f hands each received element to the buffer's snoc, so
 * calls mutate that shared buffer.
 */
package fj.data;

import fj.function.Effect1;

final class BufferSnocEffect implements Effect1 {
    private final List.Buffer buffer;
    
    private BufferSnocEffect(List.Buffer buffer) {
        this.buffer = buffer;
    }
    
    public static Effect1 create(List.Buffer buffer) {
        return new BufferSnocEffect(buffer);
    }
    
    public void f(Object a) {
        buffer.snoc(a);
    }
}
