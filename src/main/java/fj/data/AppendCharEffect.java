/*
 * Adapts a StringBuilder into an Effect1 whose f casts each received value to Character and
 * appends it; a value of any other type fails the cast.
 */
package fj.data;

import fj.function.Effect1;

final class AppendCharEffect implements Effect1 {
    private final StringBuilder builder;
    
    private AppendCharEffect(StringBuilder builder) {
        this.builder = builder;
    }
    
    public static Effect1 create(StringBuilder builder) {
        return new AppendCharEffect(builder);
    }
    
    public void f(Object c) {
        builder.append((Character) c);
    }
}
