/*
 * Defers reading a java.util.Enumeration: nothing here touches it before f() runs, and then the
 * same enumeration object goes to Stream.enumerationStreamTail.
 */
package fj.data;

import fj.F0;

import java.util.Enumeration;

final class EnumerationThunk implements F0 {
    private final Enumeration enumeration;
    
    private EnumerationThunk(Enumeration enumeration) {
        this.enumeration = enumeration;
    }
    
    public static F0 create(Enumeration enumeration) {
        return new EnumerationThunk(enumeration);
    }
    
    public Object f() {
        return Stream.enumerationStreamTail(enumeration);
    }
}
