/*
 * Binds an F and two values at construction and forwards them, followed by the argument of f, to a
 * static helper in Function.
 */
package fj;

final class Function$$Lambda$59 implements F {
    private final F arg$1;
    private final Object arg$2;
    private final Object arg$3;

    private Function$$Lambda$59(F f, Object a, Object b) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
    }

    public static F lambdaFactory$(F f, Object a, Object b) {
        return new Function$$Lambda$59(f, a, b);
    }

    @Override
    public Object f(Object obj) {
        // With arg$1 = p, arg$2 = x and arg$3 = y, f(z) calls the helper with (p, x, y, z).
        return Function._lambda$null$73(this.arg$1, this.arg$2, this.arg$3, obj);
    }
}
