/*
 * Captures a function and passes it, with the argument of f cast to List, to
 * List$Optic$1._lambda$modifyListF$5.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyListF5Fn implements F {
    private final F function;
    private ListOptic1ModifyListF5Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyListF5Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyListF$5(function, (List) s);
    }
}
