/*
 * Binds two F values and hands both, with the argument of f, to a static helper in Function named
 * for andThen.
 */
package fj;

final class Function$$Lambda$6 implements F {
    private final F arg$1;
    private final F arg$2;

    private Function$$Lambda$6(F f, F fo) {
        this.arg$1 = f;
        this.arg$2 = fo;
    }

    public static F lambdaFactory$(F f, F fo) {
        return new Function$$Lambda$6(f, fo);
    }

    @Override
    public Object f(Object obj) {
        // arg$1 comes from parameter f and arg$2 from fo, and both precede obj.
        return Function._lambda$andThen$8(this.arg$1, this.arg$2, obj);
    }
}
