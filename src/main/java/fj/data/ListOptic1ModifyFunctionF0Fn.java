/*
 * Holds a function and, for each argument of f cast to List, delegates both to
 * List$Optic$1._lambda$modifyFunctionF$0, returning its result.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyFunctionF0Fn implements F {
    private final F function;
    private ListOptic1ModifyFunctionF0Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyFunctionF0Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyFunctionF$0(function, (List) s);
    }
}
