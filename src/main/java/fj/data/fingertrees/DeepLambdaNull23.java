/*
 * Keeps a Measured, two finger trees, a MakeTree and a One. When applied to a Three, it returns
 * the result of Deep._lambda$null$23 on all six values.
 */
package fj.data.fingertrees;

import fj.F;

final class DeepLambdaNull23 implements F {
    private final Measured measured;
    private final FingerTree tree;
    private final MakeTree makeTree;
    private final One one;
    private final FingerTree otherTree;

    private DeepLambdaNull23(Measured measured, FingerTree tree, MakeTree makeTree, One one, FingerTree otherTree) {
        this.measured = measured;
        this.tree = tree;
        this.makeTree = makeTree;
        this.one = one;
        this.otherTree = otherTree;
    }

    /**
     * Only this factory can create instances, since the constructor is private, and each call
     * makes a new one.
     */
    public static F lambdaFactory$(Measured measured, FingerTree tree, MakeTree makeTree, One one, FingerTree otherTree) {
        return new DeepLambdaNull23(measured, tree, makeTree, one, otherTree);
    }

    /**
     * The argument must be a Three, or the cast throws ClassCastException before any captured
     * field is used.
     */
    @Override
    public Object f(Object digit) {        return Deep._lambda$null$23(measured, tree, makeTree, one, otherTree, (Three) digit);

    }
}
