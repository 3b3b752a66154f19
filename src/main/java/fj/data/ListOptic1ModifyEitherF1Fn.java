/*
 * Captures one function; f casts its argument to List and returns
 * List$Optic$1._lambda$modifyEitherF$1 applied to the function and that list.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyEitherF1Fn implements F {
    private final F function;
    private ListOptic1ModifyEitherF1Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyEitherF1Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyEitherF$1(function, (List) s);
    }
}
