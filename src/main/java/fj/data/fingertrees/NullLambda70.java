/*
 * Keeps a Deep and two Nodes. On f, it casts the argument to Single and returns
 * Deep._lambda$null$70 applied to those three values followed by that argument.
 */
package fj.data.fingertrees;

import fj.F;

final class NullLambda70 implements F {
  private final Deep deep;
  private final Node node;
  private final Node otherNode;

  private NullLambda70(final Deep deep, final Node node, final Node otherNode) {
    this.deep = deep;
    this.node = node;
    this.otherNode = otherNode;
  }

  /**
   * Any argument that is not a Single throws ClassCastException here.
   */
  @java.lang.Override
  public Object f(final Object prefix) {
    return Deep._lambda$null$70(deep, node, otherNode, ((Single)prefix));
  }

  /**
   * Each call makes a fresh object holding the given Deep and Nodes.
   */
  public static F lambdaFactory$(final Deep deep, final Node node, final Node otherNode) {
    return new NullLambda70(deep, node, otherNode);
  }
}
