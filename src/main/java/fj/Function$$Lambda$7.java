/*
 * A stateless F kept as a single shared instance; f passes its argument straight to a static
 * helper in Function named for identity.
 */
package fj;

final class Function$$Lambda$7 implements F {
    private static final Function$$Lambda$7 instance;

    static {
        instance = new Function$$Lambda$7();
    }

    private Function$$Lambda$7() {
    }

    /**
     * Returns the same instance on every call, built once when the class initializes.
     */
    public static F lambdaFactory$() {
        return instance;
    }

    @Override
    public Object f(Object obj) {
        return Function._lambda$identity$9(obj);
    }
}
