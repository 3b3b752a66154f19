/*
 * Single shared instance whose f casts its argument to List and returns the result of calling
 * headOption on it.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticHeadOptionFn implements F {
    private static final ListOpticHeadOptionFn instance = new ListOpticHeadOptionFn();
    private ListOpticHeadOptionFn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object f) { return ((fj.data.List) f).headOption(); }
}
