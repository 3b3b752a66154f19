/*
 * Holds a finger tree and four nodes, with no Measured, and acts as a one-argument function over
 * Single. Each call to f casts its argument to Single and forwards it, after those five values, to
 * a static method on Deep.
 */
package fj.data.fingertrees;

import fj.F;

final class Append4SingleFn implements F {
  private final FingerTree tree;
  private final Node firstNode;
  private final Node secondNode;
  private final Node thirdNode;
  private final Node fourthNode;

  private Append4SingleFn(final FingerTree tree, final Node firstNode, final Node secondNode, final Node thirdNode,
      final Node fourthNode) {
    this.tree = tree;
    this.firstNode = firstNode;
    this.secondNode = secondNode;
    this.thirdNode = thirdNode;
    this.fourthNode = fourthNode;
  }

  public static F create(final FingerTree tree, final Node firstNode, final Node secondNode, final Node thirdNode,
      final Node fourthNode) {
    return new Append4SingleFn(tree, firstNode, secondNode, thirdNode, fourthNode);
  }

  /**
   * An argument that is not a Single throws ClassCastException. Null passes through.
   */
  public Object f(final Object value) {
    return Deep._lambda$append4$120(tree, firstNode, secondNode, thirdNode, fourthNode, (Single) value);
  }
}
