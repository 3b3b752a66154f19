/*
 * Closes over a measure, a middle tree of nodes, a MakeTree, a Three digit, three nodes and a
 * suffix tree, and turns them into a function of one Four. The function passes every captured
 * value, then the Four, to Deep.lambdaFourThree and returns its result untouched. Nothing here is
 * validated or computed.
 */
package fj.data.fingertrees;

import fj.F;

// Closure over the arguments of a Deep helper that is applied to a Four digit.
final class DeepLambdaFourThree<V, A> implements F<Four<V, A>, FingerTree<V, A>> {

  private final Measured<V, A> measured;

  private final FingerTree<V, Node<V, A>> middle;

  private final MakeTree<V, A> makeTree;

  /**
   * Typed as Three, unlike the One or V2 digits stored by the sibling closures.
   */
  private final Three<V, A> digit;

  private final Node<V, A> firstNode;

  private final Node<V, A> secondNode;

  private final Node<V, A> thirdNode;

  private final FingerTree<V, A> suffix;


  private  DeepLambdaFourThree(
      final Measured<V, A> measured,
      final FingerTree<V, Node<V, A>> middle,
      final MakeTree<V, A> makeTree,
      final Three<V, A> digit,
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

  public static <V, A> F<Four<V, A>, FingerTree<V, A>> lambdaFactory$(
      final Measured<V, A> measured,
      final FingerTree<V, Node<V, A>> middle,
      final MakeTree<V, A> makeTree,
      final Three<V, A> digit,
      final Node<V, A> firstNode,
      final Node<V, A> secondNode,
      final Node<V, A> thirdNode,
      final FingerTree<V, A> suffix
  ) {
    // Each call builds a fresh instance; the constructor is otherwise private.
    return new DeepLambdaFourThree<V, A>(
        measured, middle,makeTree, digit, firstNode, secondNode, thirdNode, suffix
    );
  }

  @Override
  public FingerTree<V, A> f(final Four<V, A> four) {
    // Order is fixed by Deep.lambdaFourThree: fields as in the constructor, Four last. Swapped
    // nodes would still type-check.
    return Deep.lambdaFourThree(measured, middle, makeTree, digit, firstNode,
        secondNode, thirdNode, suffix, four);
  }

}
