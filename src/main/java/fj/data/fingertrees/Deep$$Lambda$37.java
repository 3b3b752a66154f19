/*
 * Captures a FingerTree and two Nodes; f casts its argument to Empty and returns
 * Deep._lambda$append2$67 applied to the tree, both nodes in captured order, and that argument.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$37 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;
   private final Node arg$3;

   private Deep$$Lambda$37(FingerTree tree, Node node, Node node1) {
      this.arg$1 = tree;
      this.arg$2 = node;
      this.arg$3 = node1;
   }

   public static F lambdaFactory$(FingerTree tree, Node node, Node node1) {
      return new Deep$$Lambda$37(tree, node, node1);
   }

   @Override
   public Object f(Object o) {
      return Deep._lambda$append2$67(this.arg$1, this.arg$2, this.arg$3, (Empty)o);
   }
}
