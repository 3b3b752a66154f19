/*
 * Captures a Promise and forwards it with each argument of f to List._lambda$null$25, returning
 * the result without casting the argument.
 */
package fj.data;

import fj.F;
import fj.control.parallel.Promise;

@java.lang.SuppressWarnings({"unchecked", "raw"})
final class ListNull25Fn implements F {
    private final Promise promise;
    private ListNull25Fn(Promise promise) { this.promise = promise; }
    public static F lambdaFactory$(Promise promise) { return new ListNull25Fn(promise); }
    @Override
    public Object f(Object a) {
        return List._lambda$null$25(promise, a);
    }
}
