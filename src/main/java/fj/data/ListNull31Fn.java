/*
 * Captures nothing, so every factory call returns the same shared instance; f forwards to
 * List._lambda$null$31.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull31Fn implements F {
    private static final ListNull31Fn instance = new ListNull31Fn();
    private ListNull31Fn() {}
    public static F lambdaFactory$() { return instance; }
    @Override
    public Object f(Object a) { return List._lambda$null$31(a); }
}
