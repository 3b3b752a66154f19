/*
 * Captures a Semigroup and a function, both fixed at construction; f casts its argument to List
 * and passes semigroup, function and list, in that order, to
 * List$Optic$1._lambda$modifyValidationF$9, returning its result.
 */
package fj.data;

import fj.F;
import fj.Semigroup;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListOptic1ModifyValidationF9Fn implements F {
    private final Semigroup semigroup;
    private final F function;
    private ListOptic1ModifyValidationF9Fn(Semigroup semigroup, F function) { this.semigroup = semigroup; this.function = function; }
    public static F lambdaFactory$(Semigroup semigroup, F function) { return new ListOptic1ModifyValidationF9Fn(semigroup, function); }
    @Override
    public Object f(Object s) {
        return List$Optic$1._lambda$modifyValidationF$9(semigroup, function, (List) s);
    }
}
