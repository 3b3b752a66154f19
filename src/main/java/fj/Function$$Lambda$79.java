/*
 * Binds an F7 and four values once; every call of f hands all five fields and its argument to a
 * static helper in Function.
 */
package fj;

final class Function$$Lambda$79 implements F {
    private final F7 arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;
    private final Object arg$5;

    private Function$$Lambda$79(F7 f, Object a, Object b, Object c, Object d) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
        this.arg$5 = d;
    }

    /**
     * Builds a new instance per call; the constructor is private, so this is the only entry point.
     */
    public static F lambdaFactory$(F7 f, Object a, Object b, Object c, Object d) {
        return new Function$$Lambda$79(f, a, b, c, d);
    }

    @Override
    public Object f(Object obj) {
        // Six arguments are passed: arg$1 through arg$5, then obj.
        return Function._lambda$null$42(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, obj);
    }
}
