/*
 * Keeps an F with five fixed values and forwards them, with the argument of f, to a static helper
 * in Function whose result f returns.
 */
package fj;

final class Function$$Lambda$62 implements F {
    private final F arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;
    private final Object arg$5;
    private final Object arg$6;

    private Function$$Lambda$62(F f, Object a, Object b, Object c, Object d, Object e) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
        this.arg$5 = d;
        this.arg$6 = e;
    }

    /**
     * Every call creates a fresh instance holding exactly the six values given.
     */
    public static F lambdaFactory$(F f, Object a, Object b, Object c, Object d, Object e) {
        return new Function$$Lambda$62(f, a, b, c, d, e);
    }

    @Override
    public Object f(Object obj) {
        // Seven values go out: arg$1 through arg$6 in order, then obj; the helper's parameter
        // order must match this.
        return Function._lambda$null$70(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, obj);
    }
}
