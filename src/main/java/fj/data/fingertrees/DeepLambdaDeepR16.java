/*
 * An F0 over a finger tree, a digit and a Measured. Each f() call invokes Deep._lambda$deepR$16
 * with those three values afresh, since nothing is cached in this class.
 */
package fj.data.fingertrees;

import fj.F0;

final class DeepLambdaDeepR16 implements F0 {
    private final FingerTree tree;
    private final Digit digit;
    private final Measured measured;

    private DeepLambdaDeepR16(FingerTree tree, Digit digit, Measured measured) {
        this.tree = tree;
        this.digit = digit;
        this.measured = measured;
    }

    public static F0 lambdaFactory$(FingerTree tree, Digit digit, Measured measured) {
        return new DeepLambdaDeepR16(tree, digit, measured);
    }

    /**
     * The result is whatever Deep returns on this call, and a later call computes it again.
     */
    @Override
    public Object f() {        return Deep._lambda$deepR$16(tree, digit, measured);

    }
}
