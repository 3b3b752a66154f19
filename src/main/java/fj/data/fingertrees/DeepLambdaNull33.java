/*
 * Keeps a Measured, two finger trees, a MakeTree and a V3. Applied to a Three, it returns
 * Deep._lambda$null$33 evaluated on those five values and the argument.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V3;

final class DeepLambdaNull33 implements F {
    private final Measured measured;
    private final FingerTree tree;
    private final MakeTree makeTree;
    private final V3 v3;
    private final FingerTree otherTree;

    private DeepLambdaNull33(Measured measured, FingerTree tree, MakeTree makeTree, V3 v3, FingerTree otherTree) {
        this.measured = measured;
        this.tree = tree;
        this.makeTree = makeTree;
        this.v3 = v3;
        this.otherTree = otherTree;
    }

    /**
     * Since the constructor is private, instances come only from here, and each call creates a new
     * one.
     */
    public static F lambdaFactory$(Measured measured, FingerTree tree, MakeTree makeTree, V3 v3, FingerTree otherTree) {
        return new DeepLambdaNull33(measured, tree, makeTree, v3, otherTree);
    }

    /**
     * Any argument other than a Three throws ClassCastException at this cast. The captured V3 is
     * not inspected.
     */
    @Override
    public Object f(Object digit) {        return Deep._lambda$null$33(measured, tree, makeTree, v3, otherTree, (Three) digit);

    }
}
