/*
 * Captures a Stream and passes it, together with each argument given to f, unchanged to
 * List._lambda$null$11; the argument is not cast.
 */
package fj.data;

import fj.F;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull11Fn implements F {
    private final Stream stream;
    private ListNull11Fn(Stream stream) { this.stream = stream; }
    public static F lambdaFactory$(Stream stream) { return new ListNull11Fn(stream); }
    @Override
    public Object f(Object value) {
        return List._lambda$null$11(stream, value);
    }
}
