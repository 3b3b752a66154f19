/*
 * Keeps a FingerTree, three Nodes and a Measured set through lambdaFactory$, and each call
 * forwards them with the argument cast to Deep to Deep._lambda$append3$98.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$46 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;
   private final Node arg$3;
   private final Node arg$4;
   private final Measured arg$5;

   private Deep$$Lambda$46(FingerTree tree, Node node, Node node1, Node node2, Measured measured) {
      this.arg$1 = tree;
      this.arg$2 = node;
      this.arg$3 = node1;
      this.arg$4 = node2;
      this.arg$5 = measured;
   }

   public static F lambdaFactory$(FingerTree tree, Node node, Node node1, Node node2, Measured measured) {
      return new Deep$$Lambda$46(tree, node, node1, node2, measured);
   }

   @Override
   public Object f(Object o) {
      // The Measured, stored last as arg$5, is passed just before the argument; a non-Deep
      // argument fails the cast.
      return Deep._lambda$append3$98(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, (Deep)o);
   }
}
