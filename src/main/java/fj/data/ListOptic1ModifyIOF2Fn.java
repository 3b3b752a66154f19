/*
 * Keeps one function; f casts its argument to List, so non-lists throw ClassCastException, and
 * delegates to List$Optic$1._lambda$modifyIOF$2.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyIOF2Fn implements F {
    private final F function;
    private ListOptic1ModifyIOF2Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyIOF2Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyIOF$2(function, (List) s);
    }
}
