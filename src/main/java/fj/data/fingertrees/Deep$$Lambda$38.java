/*
 * Holds a FingerTree and two Nodes, and when applied returns Deep._lambda$append2$68 of the tree,
 * both nodes in the order given to lambdaFactory$, and the argument cast to Single.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$38 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;
   private final Node arg$3;

   private Deep$$Lambda$38(FingerTree tree, Node node, Node node1) {
      this.arg$1 = tree;
      this.arg$2 = node;
      this.arg$3 = node1;
   }

   public static F lambdaFactory$(FingerTree tree, Node node, Node node1) {
      return new Deep$$Lambda$38(tree, node, node1);
   }

   @Override
   public Object f(Object o) {
      return Deep._lambda$append2$68(this.arg$1, this.arg$2, this.arg$3, (Single)o);
   }
}
