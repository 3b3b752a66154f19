/*
 * Keeps a Measured, a finger tree and a digit. Applied to a second Digit, it calls
 * Deep._lambda$deepL$15 with the Measured, the tree, the captured digit and then the argument.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaDeepL15 implements F {
    private final Measured measured;
    private final FingerTree tree;
    private final Digit digit;

    private DeepLambdaDeepL15(Measured measured, FingerTree tree, Digit digit) {
        this.measured = measured;
        this.tree = tree;
        this.digit = digit;
    }

    public static F lambdaFactory$(Measured measured, FingerTree tree, Digit digit) {
        return new DeepLambdaDeepL15(measured, tree, digit);
    }

    /**
     * Both digits have type Digit, so swapping them would still compile. The captured digit has to
     * stay before the argument.
     */
    @Override
    public Object f(Object digit_) {        return Deep._lambda$deepL$15(measured, tree, digit, (Digit) digit_);

    }
}
