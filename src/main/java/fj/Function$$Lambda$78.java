/*
 * Binds an F7 and three values at construction; each call of f forwards them, plus its argument,
 * to a static helper in Function.
 */
package fj;

final class Function$$Lambda$78 implements F {
    private final F7 arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;

    private Function$$Lambda$78(F7 f, Object a, Object b, Object c) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
    }

    public static F lambdaFactory$(F7 f, Object a, Object b, Object c) {
        return new Function$$Lambda$78(f, a, b, c);
    }

    @Override
    public Object f(Object obj) {
        // Five values reach the helper in field order, with obj last, and the result is returned
        // unchanged.
        return Function._lambda$null$43(this.arg$1, this.arg$2, this.arg$3, this.arg$4, obj);
    }
}
