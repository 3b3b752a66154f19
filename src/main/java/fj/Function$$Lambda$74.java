/*
 * Holds an F8 with six fixed values; f passes the seven fields and its argument to a static helper
 * in Function and returns whatever comes back.
 */
package fj;

final class Function$$Lambda$74 implements F {
    private final F8 arg$1;
    private final Object arg$2;
    private final Object arg$3;
    private final Object arg$4;
    private final Object arg$5;
    private final Object arg$6;
    private final Object arg$7;

    /**
     * Parameters are stored in declaration order, so a goes to arg$2 and g to arg$7.
     */
    private Function$$Lambda$74(F8 f, Object a, Object b, Object c, Object d, Object e, Object g) {
        this.arg$1 = f;
        this.arg$2 = a;
        this.arg$3 = b;
        this.arg$4 = c;
        this.arg$5 = d;
        this.arg$6 = e;
        this.arg$7 = g;
    }

    public static F lambdaFactory$(F8 f, Object a, Object b, Object c, Object d, Object e, Object g) {
        return new Function$$Lambda$74(f, a, b, c, d, e, g);
    }

    @Override
    public Object f(Object obj) {
        // Eight values are sent, arg$1 to arg$7 then obj; reordering the fields would misalign
        // every helper argument.
        return Function._lambda$null$49(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, obj);
    }
}
