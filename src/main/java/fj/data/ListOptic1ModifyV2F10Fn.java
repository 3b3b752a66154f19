/*
 * Keeps a function; each call to f delegates it with the List-cast argument to
 * List$Optic$1._lambda$modifyV2F$10.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyV2F10Fn implements F {
    private final F function;
    private ListOptic1ModifyV2F10Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyV2F10Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyV2F$10(function, (List) s);
    }
}
