/*
 * Keeps a Deep and three Nodes. When f is applied, it casts the argument to Single and returns
 * Deep._lambda$null$96 called with those four values and then that argument.
 */
package fj.data.fingertrees;

import fj.F;

final class NullLambda96 implements F {
  private final Deep deep;
  private final Node node;
  private final Node otherNode;
  private final Node thirdNode;

  private NullLambda96(final Deep deep, final Node node, final Node otherNode, final Node thirdNode) {
    this.deep = deep;
    this.node = node;
    this.otherNode = otherNode;
    this.thirdNode = thirdNode;
  }

  /**
   * Any argument that is not a Single throws ClassCastException before Deep is reached.
   */
  @java.lang.Override
  public Object f(final Object prefix) {
    return Deep._lambda$null$96(deep, node, otherNode, thirdNode, ((Single)prefix));
  }

  /**
   * Builds a fresh object per call, holding exactly the Deep and Nodes given.
   */
  public static F lambdaFactory$(final Deep deep, final Node node, final Node otherNode,
      final Node thirdNode) {
    return new NullLambda96(deep, node, otherNode, thirdNode);
  }
}
