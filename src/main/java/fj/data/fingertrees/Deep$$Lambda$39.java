/*
 * Keeps a FingerTree, two Nodes and a Measured, and on each call forwards them with the argument
 * cast to Deep to Deep._lambda$append2$72.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$39 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;
   private final Node arg$3;
   private final Measured arg$4;

   private Deep$$Lambda$39(FingerTree tree, Node node, Node node1, Measured measured) {
      this.arg$1 = tree;
      this.arg$2 = node;
      this.arg$3 = node1;
      this.arg$4 = measured;
   }

   public static F lambdaFactory$(FingerTree tree, Node node, Node node1, Measured measured) {
      return new Deep$$Lambda$39(tree, node, node1, measured);
   }

   @Override
   public Object f(Object o) {
      // An argument of any other type throws ClassCastException here; the four captured values
      // follow their factory order.
      return Deep._lambda$append2$72(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Deep)o);
   }
}
