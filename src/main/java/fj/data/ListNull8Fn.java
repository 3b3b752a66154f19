/*
 * Captures an Either and hands it, with the argument of f as received, to List._lambda$null$8.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull8Fn implements F {
    private final Either either;
    private ListNull8Fn(Either either) { this.either = either; }
    public static F lambdaFactory$(Either either) { return new ListNull8Fn(either); }
    @Override
    public Object f(Object value) {
        return List._lambda$null$8(either, value);
    }
}
