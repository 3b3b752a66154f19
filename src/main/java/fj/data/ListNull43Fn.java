/*
 * Captures a Trampoline and, on each call to f, passes it and the argument as given to
 * List._lambda$null$43, returning its result.
 */
package fj.data;

import fj.F;
import fj.control.Trampoline;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull43Fn implements F {
    private final Trampoline trampoline;
    private ListNull43Fn(Trampoline trampoline) { this.trampoline = trampoline; }
    public static F lambdaFactory$(Trampoline trampoline) { return new ListNull43Fn(trampoline); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$43(trampoline, p1);
    }
}
