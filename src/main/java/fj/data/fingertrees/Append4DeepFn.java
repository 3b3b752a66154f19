/*
 * Holds two finger trees, four nodes and two Measured values, and acts as a one-argument function
 * over Deep. Each call to f casts its argument to Deep and forwards it, with the held values, to a
 * static method on Deep.
 */
package fj.data.fingertrees;

import fj.F;

final class Append4DeepFn implements F {
  private final FingerTree tree;
  private final FingerTree otherTree;
  private final Node firstNode;
  private final Node secondNode;
  private final Node thirdNode;
  private final Node fourthNode;
  private final Measured measured;
  private final Measured otherMeasured;

  /**
   * The four Node parameters share one type, as do the two trees and the two Measured values. A
   * swapped argument here or in create still compiles, so the positional order must match the
   * forwarding call in f.
   */
  private Append4DeepFn(final FingerTree tree, final FingerTree otherTree, final Node firstNode, final Node secondNode,
      final Node thirdNode, final Node fourthNode, final Measured measured, final Measured otherMeasured) {
    this.tree = tree;
    this.otherTree = otherTree;
    this.firstNode = firstNode;
    this.secondNode = secondNode;
    this.thirdNode = thirdNode;
    this.fourthNode = fourthNode;
    this.measured = measured;
    this.otherMeasured = otherMeasured;
  }

  public static F create(final FingerTree tree, final FingerTree otherTree, final Node firstNode, final Node secondNode,
      final Node thirdNode, final Node fourthNode, final Measured measured, final Measured otherMeasured) {
    return new Append4DeepFn(tree, otherTree, firstNode, secondNode, thirdNode, fourthNode, measured, otherMeasured);
  }

  /**
   * An argument that is not a Deep throws ClassCastException. Null passes the cast unchanged.
   */
  public Object f(final Object value) {
    return Deep._lambda$append4$124(tree, otherTree, firstNode, secondNode, thirdNode, fourthNode, measured,
        otherMeasured, (Deep) value);
  }
}
