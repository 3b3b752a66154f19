/*
 * Keeps two FingerTrees, a Node and a Measured fixed by lambdaFactory$, and applies them together
 * with a Deep-cast argument to Deep._lambda$append1$46.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$32 implements F {
   private final FingerTree arg$1;
   private final FingerTree arg$2;
   private final Node arg$3;
   private final Measured arg$4;

   private Deep$$Lambda$32(FingerTree tree, FingerTree tree1, Node node, Measured measured) {
      this.arg$1 = tree;
      this.arg$2 = tree1;
      this.arg$3 = node;
      this.arg$4 = measured;
   }

   public static F lambdaFactory$(FingerTree tree, FingerTree tree1, Node node, Measured measured) {
      return new Deep$$Lambda$32(tree, tree1, node, measured);
   }

   @Override
   public Object f(Object o) {
      // Captured values are forwarded in order, arg$1 through arg$4, with the argument last; a
      // non-Deep argument fails the cast with ClassCastException.
      return Deep._lambda$append1$46(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Deep)o);
   }
}
