/*
 * Captures a FingerTree and a Node; each call to f casts its argument to Empty and returns
 * whatever Deep._lambda$append1$41 computes from the tree, the node and that argument.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$30 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;

   private Deep$$Lambda$30(FingerTree tree, Node node) {
      this.arg$1 = tree;
      this.arg$2 = node;
   }

   public static F lambdaFactory$(FingerTree tree, Node node) {
      return new Deep$$Lambda$30(tree, node);
   }

   @Override
   public Object f(Object o) {
      return Deep._lambda$append1$41(this.arg$1, this.arg$2, (Empty)o);
   }
}
