/*
 * Captures a measure, a middle tree of nodes, a MakeTree, a V2 of elements, three nodes and a
 * suffix, and exposes them as a function on Two digits. Applying it forwards all captured values
 * plus the Two to Deep.lambdaTwoV2 and returns that tree as is. Nothing is validated or derived
 * here.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V2;

// Closure over the arguments of a Deep helper that is applied to a Two digit.
final class DeepLambdaTwoV2<V, A> implements F<Two<V, A>, FingerTree<V, A>> {

  private final Measured<V, A> measured;

  private final FingerTree<V, Node<V, A>> middle;

  private final MakeTree<V, A> makeTree;

  /**
   * Bare A elements, not wrapped in a Node or digit.
   */
  private final V2<A> digit;

  private final Node<V, A> firstNode;

  private final Node<V, A> secondNode;

  private final Node<V, A> thirdNode;

  private final FingerTree<V, A> suffix;


  private  DeepLambdaTwoV2(
      final Measured<V, A> measured,
      final FingerTree<V, Node<V, A>> middle,
      final MakeTree<V, A> makeTree,
      final V2<A> digit,
      final Node<V, A> firstNode,
      final Node<V, A> secondNode,
      final Node<V, A> thirdNode,
      final FingerTree<V, A> suffix
      ) {
    this.measured = measured;
    this.middle = middle;
    this.makeTree = makeTree;
    this.digit = digit;
    this.firstNode = firstNode;
    this.secondNode = secondNode;
    this.thirdNode = thirdNode;
    this.suffix = suffix;
  }

  public static <V, A> F<Two<V, A>, FingerTree<V, A>> lambdaFactory$(
      final Measured<V, A> measured,
      final FingerTree<V, Node<V, A>> middle,
      final MakeTree<V, A> makeTree,
      final V2<A> digit,
      final Node<V, A> firstNode,
      final Node<V, A> secondNode,
      final Node<V, A> thirdNode,
      final FingerTree<V, A> suffix
  ) {
    // Returns a new instance per call; there is no other way to build one from outside.
    return new DeepLambdaTwoV2<V, A>(
        measured, middle,makeTree, digit, firstNode, secondNode, thirdNode, suffix
    );
  }

  @Override
  public FingerTree<V, A> f(final Two<V, A> two) {
    // Captured values go in constructor order with the Two last. Reordering the three same-typed
    // nodes would not be caught at compile time.
    return Deep.lambdaTwoV2(measured, middle, makeTree, digit, firstNode,
        secondNode, thirdNode, suffix, two);
  }

}
