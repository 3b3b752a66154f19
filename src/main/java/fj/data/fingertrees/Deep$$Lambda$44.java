/*
 * Captures a FingerTree and three Nodes; f casts its argument to Empty and returns
 * Deep._lambda$append3$93 of the tree, the three nodes in factory order, and that argument.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$44 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;
   private final Node arg$3;
   private final Node arg$4;

   private Deep$$Lambda$44(FingerTree tree, Node node, Node node1, Node node2) {
      this.arg$1 = tree;
      this.arg$2 = node;
      this.arg$3 = node1;
      this.arg$4 = node2;
   }

   public static F lambdaFactory$(FingerTree tree, Node node, Node node1, Node node2) {
      return new Deep$$Lambda$44(tree, node, node1, node2);
   }

   @Override
   public Object f(Object o) {
      return Deep._lambda$append3$93(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Empty)o);
   }
}
