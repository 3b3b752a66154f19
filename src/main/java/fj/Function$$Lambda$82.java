/*
 * Binds an F6 and one value, and forwards both with the argument of f to a static helper in
 * Function.
 */
package fj;

final class Function$$Lambda$82 implements F {
    private final F6 arg$1;
    private final Object arg$2;

    private Function$$Lambda$82(F6 f, Object a) {
        this.arg$1 = f;
        this.arg$2 = a;
    }

    public static F lambdaFactory$(F6 f, Object a) {
        return new Function$$Lambda$82(f, a);
    }

    @Override
    public Object f(Object obj) {
        // The F6 goes first, then arg$2, then obj.
        return Function._lambda$null$37(this.arg$1, this.arg$2, obj);
    }
}
