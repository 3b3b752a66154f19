/*
 * Binds an F8 and one value, and forwards both with the argument of f to a static helper in
 * Function.
 */
package fj;

final class Function$$Lambda$69 implements F {
    private final F8 arg$1;
    private final Object arg$2;

    private Function$$Lambda$69(F8 f, Object a) {
        this.arg$1 = f;
        this.arg$2 = a;
    }

    public static F lambdaFactory$(F8 f, Object a) {
        return new Function$$Lambda$69(f, a);
    }

    @Override
    public Object f(Object obj) {
        // The F8 goes first, then arg$2, then obj.
        return Function._lambda$null$54(this.arg$1, this.arg$2, obj);
    }
}
