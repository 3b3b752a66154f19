/*
 * Captures a Measured, two finger trees, a MakeTree and a V2. Each apply sends them, then the
 * argument cast to Two, to Deep._lambda$null$27 and returns its result.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V2;

final class DeepLambdaNull27 implements F {
    private final Measured measured;
    private final FingerTree tree;
    private final MakeTree makeTree;
    private final V2 v2;
    private final FingerTree otherTree;

    private DeepLambdaNull27(Measured measured, FingerTree tree, MakeTree makeTree, V2 v2, FingerTree otherTree) {
        this.measured = measured;
        this.tree = tree;
        this.makeTree = makeTree;
        this.v2 = v2;
        this.otherTree = otherTree;
    }

    /**
     * A new instance is created on every call, each keeping its own set of captured values.
     */
    public static F lambdaFactory$(Measured measured, FingerTree tree, MakeTree makeTree, V2 v2, FingerTree otherTree) {
        return new DeepLambdaNull27(measured, tree, makeTree, v2, otherTree);
    }

    /**
     * This class never inspects the V2. An argument that is not a Two throws ClassCastException
     * before Deep is reached.
     */
    @Override
    public Object f(Object digit) {        return Deep._lambda$null$27(measured, tree, makeTree, v2, otherTree, (Two) digit);

    }
}
