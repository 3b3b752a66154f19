/*
 * Captures a Measured, two FingerTrees, a MakeTree, a V2 and two Nodes. Its f casts the argument
 * to Three and passes it to Deep._lambda$null$80, after the seven captured values in constructor
 * order, returning whatever that method gives.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V2;

final class NullLambda80 implements F {
  private final Measured measured;
  private final FingerTree tree;
  private final MakeTree makeTree;
  private final V2 vector;
  private final Node node;
  private final Node otherNode;
  private final FingerTree otherTree;

  /**
   * Every field is final and assigned only here, so repeated calls to f reuse the same seven
   * values.
   */
  private NullLambda80(final Measured measured, final FingerTree tree, final MakeTree makeTree, final V2 vector,
      final Node node, final Node otherNode, final FingerTree otherTree) {
    this.measured = measured;
    this.tree = tree;
    this.makeTree = makeTree;
    this.vector = vector;
    this.node = node;
    this.otherNode = otherNode;
    this.otherTree = otherTree;
  }

  /**
   * A non-Three argument throws ClassCastException at the cast.
   */
  @java.lang.Override
  public Object f(final Object c) {
    return Deep._lambda$null$80(measured, tree, makeTree, vector, node, otherNode,
        otherTree, ((Three)c));
  }

  /**
   * Each call creates a separate object; nothing is shared between calls.
   */
  public static F lambdaFactory$(final Measured measured, final FingerTree tree, final MakeTree makeTree,
      final V2 vector, final Node node, final Node otherNode, final FingerTree otherTree) {
    return new NullLambda80(measured, tree, makeTree, vector, node, otherNode, otherTree);
  }
}
