/*
 * Holds a Measured, two finger trees, a MakeTree, a V3 and four nodes, and acts as a one-argument
 * function over One. Each call to f casts its argument to One and forwards it, after all nine held
 * values, to a static method on Deep. It differs from NullOneV4Fn only in holding a V3 and in the
 * Deep method it calls.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V3;

final class NullOneV3Fn implements F {
  private final Measured measured;
  private final FingerTree tree;
  private final MakeTree makeTree;
  private final V3 vector;
  private final Node firstNode;
  private final Node secondNode;
  private final Node thirdNode;
  private final Node fourthNode;
  private final FingerTree otherTree;

  /**
   * Private, so instances come only from create. All nine fields are final and set once here.
   */
  private NullOneV3Fn(final Measured measured, final FingerTree tree, final MakeTree makeTree,
      final V3 vector, final Node firstNode, final Node secondNode, final Node thirdNode,
      final Node fourthNode, final FingerTree otherTree) {
    this.measured = measured;
    this.tree = tree;
    this.makeTree = makeTree;
    this.vector = vector;
    this.firstNode = firstNode;
    this.secondNode = secondNode;
    this.thirdNode = thirdNode;
    this.fourthNode = fourthNode;
    this.otherTree = otherTree;
  }

  public static F create(final Measured measured, final FingerTree tree, final MakeTree makeTree,
      final V3 vector, final Node firstNode, final Node secondNode, final Node thirdNode,
      final Node fourthNode, final FingerTree otherTree) {
    return new NullOneV3Fn(measured, tree, makeTree, vector, firstNode, secondNode, thirdNode, fourthNode,
        otherTree);
  }

  /**
   * An argument that is not a One throws ClassCastException. A null argument is forwarded as null.
   */
  public Object f(final Object value) {
    return Deep._lambda$null$135(measured, tree, makeTree, vector, firstNode, secondNode, thirdNode, fourthNode,
        otherTree, (One) value);
  }
}
