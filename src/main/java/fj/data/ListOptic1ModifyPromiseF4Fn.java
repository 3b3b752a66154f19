/*
 * Captures a function and, whenever f runs, forwards it and the argument cast to List to
 * List$Optic$1._lambda$modifyPromiseF$4.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyPromiseF4Fn implements F {
    private final F function;
    private ListOptic1ModifyPromiseF4Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyPromiseF4Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyPromiseF$4(function, (List) s);
    }
}
