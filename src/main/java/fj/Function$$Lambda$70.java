/*
 * Binds an F8 and two values at construction, then forwards them with each argument of f to a
 * static helper in Function.
 */
package fj;

final class Function$$Lambda$70 implements F {
    private final F8 arg$1;
    private final Object arg$2;
    private final Object arg$3;

    private Function$$Lambda$70(F8 f, Object a, Object b) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
    }

    public static F lambdaFactory$(F8 f, Object a, Object b) {
        return new Function$$Lambda$70(f, a, b);
    }

    @Override
    public Object f(Object obj) {
        // The F8 leads, followed by arg$2, arg$3 and finally obj.
        return Function._lambda$null$53(this.arg$1, this.arg$2, this.arg$3, obj);
    }
}
