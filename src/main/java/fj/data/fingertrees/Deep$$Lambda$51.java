/*
 * Captures a FingerTree and four Nodes; each call of f casts its argument to Empty and returns
 * Deep._lambda$append4$119 of the tree, the four nodes in the order given to lambdaFactory$, and
 * that argument.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$51 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;
   private final Node arg$3;
   private final Node arg$4;
   private final Node arg$5;

   private Deep$$Lambda$51(FingerTree tree, Node node, Node node1, Node node2, Node node3) {
      this.arg$1 = tree;
      this.arg$2 = node;
      this.arg$3 = node1;
      this.arg$4 = node2;
      this.arg$5 = node3;
   }

   public static F lambdaFactory$(FingerTree tree, Node node, Node node1, Node node2, Node node3) {
      return new Deep$$Lambda$51(tree, node, node1, node2, node3);
   }

   @Override
   public Object f(Object o) {
      // A non-Empty argument throws ClassCastException here, so the helper only ever receives an
      // Empty or null.
      return Deep._lambda$append4$119(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, (Empty)o);
   }
}
