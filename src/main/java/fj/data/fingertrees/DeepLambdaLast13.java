/*
 * A stateless F whose single shared instance casts its argument to Four and returns
 * Deep._lambda$last$13 of it.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaLast13 implements F {
    private static final DeepLambdaLast13 instance = new DeepLambdaLast13();

    private DeepLambdaLast13() {
    }

    public static F lambdaFactory$() {
        return instance;
    }

    @Override
    public Object f(Object digit) {        return Deep._lambda$last$13((Four) digit);

    }
}
