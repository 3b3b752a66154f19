/*
 * Captures one Deep. Applied to a Single, it returns whatever Deep._lambda$append$18 yields for
 * that Deep and the argument.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaAppend21 implements F {
    private final Deep deep;

    private DeepLambdaAppend21(Deep deep) {
        this.deep = deep;
    }

    public static F lambdaFactory$(Deep deep) {
        return new DeepLambdaAppend21(deep);
    }

    @Override
    public Object f(Object single) {        return Deep._lambda$append$18(deep, (Single) single);

    }
}
