/*
 * Binds an F7 and one value, then forwards both with the argument of f to a static helper in
 * Function.
 */
package fj;

final class Function$$Lambda$76 implements F {
    private final F7 arg$1;
    private final Object arg$2;

    private Function$$Lambda$76(F7 f, Object a) {
        this.arg$1 = f;
        this.arg$2 = a;
    }

    public static F lambdaFactory$(F7 f, Object a) {
        return new Function$$Lambda$76(f, a);
    }

    @Override
    public Object f(Object obj) {
        // The F7 comes first, then arg$2, then obj.
        return Function._lambda$null$45(this.arg$1, this.arg$2, obj);
    }
}
