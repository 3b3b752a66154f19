/*
 * Stores a function; each call to f returns List$Optic$1._lambda$modifyOptionF$6 of that function
 * and the List-cast argument.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyOptionF6Fn implements F {
    private final F function;
    private ListOptic1ModifyOptionF6Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyOptionF6Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyOptionF$6(function, (List) s);
    }
}
