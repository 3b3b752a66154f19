/*
 * Captures a Monoid and a function; f casts its argument to List and passes the monoid, the
 * function and that list, in order, to List$Optic$1._lambda$foldMap$11.
 */
package fj.data;

import fj.F;
import fj.Monoid;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1FoldMap11Fn implements F {
    private final Monoid monoid;
    private final F function;
    private ListOptic1FoldMap11Fn(Monoid monoid, F function) { this.monoid = monoid; this.function = function; }
    public static F lambdaFactory$(Monoid monoid, F function) { return new ListOptic1FoldMap11Fn(monoid, function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$foldMap$11(monoid, function, (List) s);
    }
}
