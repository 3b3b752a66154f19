/*
 * Captures a Measured, two FingerTrees, a MakeTree, a One and two Nodes. Its f casts the argument
 * to Three and hands it to Deep._lambda$null$75, after the seven captured values in constructor
 * order, then returns that method's result.
 */
package fj.data.fingertrees;

import fj.F;

final class NullLambda75 implements F {
  private final Measured measured;
  private final FingerTree tree;
  private final MakeTree makeTree;
  private final One one;
  private final Node node;
  private final Node otherNode;
  private final FingerTree otherTree;

  /**
   * All fields are final and set only here, so every call to f passes the same seven values.
   */
  private NullLambda75(final Measured measured, final FingerTree tree, final MakeTree makeTree, final One one,
      final Node node, final Node otherNode, final FingerTree otherTree) {
    this.measured = measured;
    this.tree = tree;
    this.makeTree = makeTree;
    this.one = one;
    this.node = node;
    this.otherNode = otherNode;
    this.otherTree = otherTree;
  }

  /**
   * An argument that is not a Three fails the cast with ClassCastException.
   */
  @java.lang.Override
  public Object f(final Object c) {
    return Deep._lambda$null$75(measured, tree, makeTree, one, node, otherNode,
        otherTree, ((Three)c));
  }

  /**
   * A new object is built on each call.
   */
  public static F lambdaFactory$(final Measured measured, final FingerTree tree, final MakeTree makeTree,
      final One one, final Node node, final Node otherNode, final FingerTree otherTree) {
    return new NullLambda75(measured, tree, makeTree, one, node, otherNode, otherTree);
  }
}
