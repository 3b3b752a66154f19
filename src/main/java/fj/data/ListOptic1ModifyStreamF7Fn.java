/*
 * Holds one function; f casts its input to List and returns what
 * List$Optic$1._lambda$modifyStreamF$7 yields for the two.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyStreamF7Fn implements F {
    private final F function;
    private ListOptic1ModifyStreamF7Fn(F function) { this.function = function; }
    public static F lambdaFactory$(F function) { return new ListOptic1ModifyStreamF7Fn(function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyStreamF$7(function, (List) s);
    }
}
