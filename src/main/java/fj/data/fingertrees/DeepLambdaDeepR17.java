/*
 * Holds a Measured, a digit and a finger tree. Applied to another Digit, it calls
 * Deep._lambda$deepR$17 with the Measured, the captured digit, the tree and the argument.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaDeepR17 implements F {
    private final Measured measured;
    private final Digit digit;
    private final FingerTree tree;

    private DeepLambdaDeepR17(Measured measured, Digit digit, FingerTree tree) {
        this.measured = measured;
        this.digit = digit;
        this.tree = tree;
    }

    public static F lambdaFactory$(Measured measured, Digit digit, FingerTree tree) {
        return new DeepLambdaDeepR17(measured, digit, tree);
    }

    /**
     * Here the captured digit comes before the tree, unlike the order used for deepL$15. Since
     * both digits are typed Digit, a swap would compile unnoticed.
     */
    @Override
    public Object f(Object digit_) {        return Deep._lambda$deepR$17(measured, digit, tree, (Digit) digit_);

    }
}
