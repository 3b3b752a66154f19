/*
 * Binds an F and three values at construction; f forwards them and its own argument to a static
 * helper in Function.
 */
package fj;

final class Function$$Lambda$64 implements F {
    private final F arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;

    private Function$$Lambda$64(F f, Object a, Object b, Object c) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
    }

    /**
     * Builds a new instance on each call; the constructor is private.
     */
    public static F lambdaFactory$(F f, Object a, Object b, Object c) {
        return new Function$$Lambda$64(f, a, b, c);
    }

    @Override
    public Object f(Object obj) {
        // obj goes last, after arg$1, arg$2, arg$3 and arg$4.
        return Function._lambda$null$67(this.arg$1, this.arg$2, this.arg$3, this.arg$4, obj);
    }
}
