/*
 * Stores a digit, a Measured, two finger trees and a MakeTree. On apply it forwards them
 * unchanged, with the argument cast to Three, to Deep._lambda$addDigits0$35 and returns that
 * result.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaAddDigits28 implements F {
    private final Digit digit;
    private final Measured measured;
    private final FingerTree tree;
    private final MakeTree makeTree;
    private final FingerTree otherTree;

    private DeepLambdaAddDigits28(Digit digit, Measured measured, FingerTree tree, MakeTree makeTree, FingerTree otherTree) {
        this.digit = digit;
        this.measured = measured;
        this.tree = tree;
        this.makeTree = makeTree;
        this.otherTree = otherTree;
    }

    /**
     * With the constructor private, this factory is the sole entry point, and it returns a new
     * object on every call.
     */
    public static F lambdaFactory$(Digit digit, Measured measured, FingerTree tree, MakeTree makeTree, FingerTree otherTree) {
        return new DeepLambdaAddDigits28(digit, measured, tree, makeTree, otherTree);
    }

    /**
     * Any argument other than a Three fails the cast with ClassCastException before the captured
     * fields are read.
     */
    @Override
    public Object f(Object otherDigit) {        return Deep._lambda$addDigits0$35(digit, measured, tree, makeTree, otherTree, (Three) otherDigit);

    }
}
