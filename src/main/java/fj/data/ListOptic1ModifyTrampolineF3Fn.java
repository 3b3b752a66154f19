/*
 * Captures a function; f passes it and the argument, cast to List, to
 * List$Optic$1._lambda$modifyTrampolineF$3 and returns the result unchanged.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyTrampolineF3Fn implements F {
    private final F function;
    private ListOptic1ModifyTrampolineF3Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyTrampolineF3Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyTrampolineF$3(function, (List) s);
    }
}
