/*
 * Holds a Measured, two finger trees, a MakeTree and a V4 from fj.data.vector. Applied to a Four,
 * it forwards all six values to Deep._lambda$null$39 and returns its result.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V4;

final class DeepLambdaNull39 implements F {
    private final Measured measured;
    private final FingerTree tree;
    private final MakeTree makeTree;
    private final V4 v4;
    private final FingerTree otherTree;

    private DeepLambdaNull39(Measured measured, FingerTree tree, MakeTree makeTree, V4 v4, FingerTree otherTree) {
        this.measured = measured;
        this.tree = tree;
        this.makeTree = makeTree;
        this.v4 = v4;
        this.otherTree = otherTree;
    }

    /**
     * With a private constructor, this factory is the only way to get an instance, and it returns
     * a new one on each call.
     */
    public static F lambdaFactory$(Measured measured, FingerTree tree, MakeTree makeTree, V4 v4, FingerTree otherTree) {
        return new DeepLambdaNull39(measured, tree, makeTree, v4, otherTree);
    }

    /**
     * The V4 is passed along unread. An argument that is not a Four fails the cast with
     * ClassCastException before Deep runs.
     */
    @Override
    public Object f(Object digit) {        return Deep._lambda$null$39(measured, tree, makeTree, v4, otherTree, (Four) digit);

    }
}
