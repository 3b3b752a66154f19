/*
 * Captures a Deep and a Measured. Applying it to another Deep passes the captured Deep, the
 * Measured and the argument, in that order, to Deep._lambda$append$19.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaAppend22 implements F {
    private final Deep deep;
    private final Measured measured;

    private DeepLambdaAppend22(Deep deep, Measured measured) {
        this.deep = deep;
        this.measured = measured;
    }

    public static F lambdaFactory$(Deep deep, Measured measured) {
        return new DeepLambdaAppend22(deep, measured);
    }

    /**
     * The argument must be a Deep, or the cast throws ClassCastException.
     */
    @Override
    public Object f(Object deep_) {        return Deep._lambda$append$19(deep, measured, (Deep) deep_);

    }
}
