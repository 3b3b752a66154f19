/*
 * Stateless singleton whose f casts its argument to List and delegates it to
 * List.Optic._lambda$tail$7.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOpticTail7Fn implements F {
    private static final ListOpticTail7Fn instance = new ListOpticTail7Fn();
    private ListOpticTail7Fn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object ts) {
        return List.Optic._lambda$tail$7((List) ts);
    }
}
