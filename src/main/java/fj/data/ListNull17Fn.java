/*
 * Captures an IO and forwards it, along with whatever f receives, to List._lambda$null$17 without
 * any cast.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull17Fn implements F {
    private final IO io;
    private ListNull17Fn(IO io) { this.io = io; }
    public static F lambdaFactory$(IO io) { return new ListNull17Fn(io); }
    @Override
    public Object f(Object p1) {
        return List._lambda$null$17(io, p1);
    }
}
