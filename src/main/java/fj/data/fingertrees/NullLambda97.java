/*
 * Keeps a Measured, a Deep and three Nodes. When f is applied, it casts the argument to Deep and
 * returns Deep._lambda$null$97 called with those five values and then that argument.
 */
package fj.data.fingertrees;

import fj.F;

final class NullLambda97 implements F {
  private final Measured measured;
  private final Deep deep;
  private final Node node;
  private final Node otherNode;
  private final Node thirdNode;

  /**
   * The fields are final and set only here, so each call to f forwards the same captured Deep
   * alongside the new one.
   */
  private NullLambda97(final Measured measured, final Deep deep, final Node node, final Node otherNode,
      final Node thirdNode) {
    this.measured = measured;
    this.deep = deep;
    this.node = node;
    this.otherNode = otherNode;
    this.thirdNode = thirdNode;
  }

  /**
   * Any argument that is not a Deep throws ClassCastException before the call.
   */
  @java.lang.Override
  public Object f(final Object n) {
    return Deep._lambda$null$97(measured, deep, node, otherNode, thirdNode,
        ((Deep)n));
  }

  /**
   * Builds a fresh object per call.
   */
  public static F lambdaFactory$(final Measured measured, final Deep deep, final Node node,
      final Node otherNode, final Node thirdNode) {
    return new NullLambda97(measured, deep, node, otherNode, thirdNode);
  }
}
