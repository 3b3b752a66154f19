/*
 * Holds an F8 with seven fixed values, the largest set among these holders, and forwards all eight
 * fields plus the argument of f to a static helper in Function.
 */
package fj;

final class Function$$Lambda$75 implements F {
    private final F8 arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;
    private final Object arg$5;
    private final Object arg$6;
    private final Object arg$7;
    private final Object arg$8;

    /**
     * Each parameter maps to the next field in turn, so h ends in arg$8.
     */
    private Function$$Lambda$75(F8 f, Object a, Object b, Object c, Object d, Object e, Object g, Object h) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
        this.arg$5 = d;
        this.arg$6 = e;
        this.arg$7 = g;
        this.arg$8 = h;
    }

    public static F lambdaFactory$(F8 f, Object a, Object b, Object c, Object d, Object e, Object g, Object h) {
        return new Function$$Lambda$75(f, a, b, c, d, e, g, h);
    }

    @Override
    public Object f(Object obj) {
        // The helper receives nine arguments, arg$1 through arg$8 in order and obj last; f returns
        // its result as is.
        return Function._lambda$null$48(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, obj);
    }
}
