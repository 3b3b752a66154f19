/*
 * Captures an Option and forwards it with each uncast argument of f to List._lambda$null$5,
 * returning the result.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull5Fn implements F {
    private final Option option;
    private ListNull5Fn(Option option) { this.option = option; }
    public static F lambdaFactory$(Option option) { return new ListNull5Fn(option); }
    @Override
    public Object f(Object value) {
        return List._lambda$null$5(option, value);
    }
}
