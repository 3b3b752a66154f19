/*
 * Holds an F7 with five fixed values and, on each call of f, forwards the six fields plus its
 * argument to a static helper in Function, returning its result.
 */
package fj;

final class Function$$Lambda$80 implements F {
    private final F7 arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;
    private final Object arg$5;
    private final Object arg$6;

    private Function$$Lambda$80(F7 f, Object a, Object b, Object c, Object d, Object e) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
        this.arg$5 = d;
        this.arg$6 = e;
    }

    /**
     * Every call makes a fresh instance holding exactly these six values in order.
     */
    public static F lambdaFactory$(F7 f, Object a, Object b, Object c, Object d, Object e) {
        return new Function$$Lambda$80(f, a, b, c, d, e);
    }

    @Override
    public Object f(Object obj) {
        // obj comes seventh, after arg$6; the helper's parameters must follow this field order.
        return Function._lambda$null$41(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, obj);
    }
}
