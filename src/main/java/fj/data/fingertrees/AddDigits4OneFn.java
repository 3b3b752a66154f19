/*
 * Holds a digit, a Measured, two finger trees, a MakeTree and four nodes, and acts as a
 * one-argument function over One. Each call to f casts its argument to One and forwards it to a
 * static method on Deep, after the held values in their declared order. Building the object runs
 * nothing. All the work waits for f.
 */
package fj.data.fingertrees;

import fj.F;

final class AddDigits4OneFn implements F {
  private final Digit digit;
  private final Measured measured;
  private final FingerTree tree;
  private final MakeTree makeTree;
  private final Node firstNode;
  private final Node secondNode;
  private final Node thirdNode;
  private final Node fourthNode;
  private final FingerTree otherTree;

  /**
   * Private, so instances come only from create. Every field is final and assigned once here.
   */
  private AddDigits4OneFn(final Digit digit, final Measured measured, final FingerTree tree,
      final MakeTree makeTree, final Node firstNode, final Node secondNode, final Node thirdNode,
      final Node fourthNode, final FingerTree otherTree) {
    this.digit = digit;
    this.measured = measured;
    this.tree = tree;
    this.makeTree = makeTree;
    this.firstNode = firstNode;
    this.secondNode = secondNode;
    this.thirdNode = thirdNode;
    this.fourthNode = fourthNode;
    this.otherTree = otherTree;
  }

  public static F create(final Digit digit, final Measured measured, final FingerTree tree,
      final MakeTree makeTree, final Node firstNode, final Node secondNode, final Node thirdNode,
      final Node fourthNode, final FingerTree otherTree) {
    return new AddDigits4OneFn(digit, measured, tree, makeTree, firstNode, secondNode, thirdNode, fourthNode,
        otherTree);
  }

  /**
   * An argument that is not a One throws ClassCastException at the cast. A null argument passes
   * the cast and is forwarded as null.
   */
  public Object f(final Object value) {
    return Deep._lambda$addDigits4$129(digit, measured, tree, makeTree, firstNode, secondNode, thirdNode,
        fourthNode, otherTree, (One) value);
  }
}
