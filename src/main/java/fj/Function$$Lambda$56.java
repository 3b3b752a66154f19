/*
 * Binds an F and four values once, at construction, and forwards them with each argument of f to a
 * static helper in Function; the fields are final, so the binding never changes.
 */
package fj;

final class Function$$Lambda$56 implements F {
    private final F arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;
    private final Object arg$5;

    private Function$$Lambda$56(F f, Object a, Object b, Object c, Object d) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
        this.arg$5 = d;
    }

    public static F lambdaFactory$(F f, Object a, Object b, Object c, Object d) {
        return new Function$$Lambda$56(f, a, b, c, d);
    }

    @Override
    public Object f(Object obj) {
        // The call argument is appended after arg$5, so the helper receives six values.
        return Function._lambda$null$77(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, obj);
    }
}
