/*
 * A stateless F that, given a Three, returns Deep._lambda$last$12 of it, and one shared instance
 * serves every caller.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaLast12 implements F {
    /**
     * Created once when the class initializes. Sharing it works because the class has no fields.
     */
    private static final DeepLambdaLast12 instance = new DeepLambdaLast12();

    private DeepLambdaLast12() {
    }

    public static F lambdaFactory$() {
        return instance;
    }

    @Override
    public Object f(Object digit) {        return Deep._lambda$last$12((Three) digit);

    }
}
