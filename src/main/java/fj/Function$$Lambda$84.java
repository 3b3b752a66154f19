/*
 * Binds an F6 and three values at construction; each call of f forwards them, plus its own
 * argument, to a static helper in Function.
 */
package fj;

final class Function$$Lambda$84 implements F {
    private final F6 arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;

    private Function$$Lambda$84(F6 f, Object a, Object b, Object c) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
    }

    /**
     * Returns a new instance on every call; the constructor is private.
     */
    public static F lambdaFactory$(F6 f, Object a, Object b, Object c) {
        return new Function$$Lambda$84(f, a, b, c);
    }

    @Override
    public Object f(Object obj) {
        // The helper receives five arguments, arg$1 through arg$4 and then obj, and f returns its
        // result unchanged.
        return Function._lambda$null$35(this.arg$1, this.arg$2, this.arg$3, this.arg$4, obj);
    }
}
