/*
 * A stateless F with one shared instance; f returns Function.constant applied to its argument.
 */
package fj;

final class Function$$Lambda$8 implements F {
    private static final Function$$Lambda$8 instance;

    static {
        instance = new Function$$Lambda$8();
    }

    private Function$$Lambda$8() {
    }

    /**
     * No new object is made here; every caller gets the instance from the static block.
     */
    public static F lambdaFactory$() {
        return instance;
    }

    @Override
    public Object f(Object obj) {
        return Function.constant(obj);
    }
}
