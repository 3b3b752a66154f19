/*
 * Captures a list; f passes that list and its own uncast argument to List._lambda$null$28.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull28Fn implements F {
    private final List list;
    private ListNull28Fn(List list) { this.list = list; }
    public static F lambdaFactory$(List list) { return new ListNull28Fn(list); }
    @Override
    public Object f(Object value) {
        return List._lambda$null$28(list, value);
    }
}
