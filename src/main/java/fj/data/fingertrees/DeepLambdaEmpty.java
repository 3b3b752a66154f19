/*
 * Wraps a Deep and three nodes as a function on Empty trees; applying it hands all four, plus the
 * Empty, to the static Deep.lambdaEmpty and returns that tree as is.
 */
package fj.data.fingertrees;

import fj.F;

// Closure over the arguments of a Deep helper that is applied to an empty tree.
final class DeepLambdaEmpty<V, A> implements F<Empty<V, A>, FingerTree<V, A>> {
  private final Deep<V, A> deep;

  private final Node<V, A> firstNode;

  private final Node<V, A> secondNode;

  private final Node<V, A> thirdNode;

  /**
   * The constructor is private, so other classes build instances through lambdaFactory$.
   */
  private
  DeepLambdaEmpty(
      final Deep<V, A> deep,
      final Node<V, A> firstNode,
      final Node<V, A> secondNode,
      final Node<V, A> thirdNode
  ) {
    this.deep = deep;
    this.firstNode = firstNode;
    this.secondNode = secondNode;
    this.thirdNode = thirdNode;
  }

  public static <V, A> F<Empty<V, A>, FingerTree<V, A>> lambdaFactory$(
      final Deep<V, A> deep,
      final Node<V, A> firstNode,
      final Node<V, A> secondNode,
      final Node<V, A> thirdNode
  ) {
    return new DeepLambdaEmpty<V, A>(deep, firstNode, secondNode, thirdNode);
  }

  @Override
  public FingerTree<V, A> f(final Empty<V, A> empty) {
    // The Empty goes last. The three nodes share a type, so swapping two of them would still
    // compile.
    return Deep.lambdaEmpty(deep, firstNode, secondNode, thirdNode, empty);
  }
}
