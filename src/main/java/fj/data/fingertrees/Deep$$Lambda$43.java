/*
 * Holds seven values (a Digit, a Measured, a FingerTree, a MakeTree, two Nodes and a second
 * FingerTree) supplied only through lambdaFactory$, since the constructor is private, and f
 * forwards them with its argument cast to Four to Deep._lambda$addDigits2$92.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$43 implements F {
   private final Digit arg$1;
   private final Measured arg$2;
   private final FingerTree arg$3;
   private final MakeTree arg$4;
   private final Node arg$5;
   private final Node arg$6;
   private final FingerTree arg$7;

   private Deep$$Lambda$43(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, Node node1, FingerTree tree2) {
      this.arg$1 = digit;
      this.arg$2 = measured;
      this.arg$3 = tree;
      this.arg$4 = tree1;
      this.arg$5 = node;
      this.arg$6 = node1;
      this.arg$7 = tree2;
   }

   public static F lambdaFactory$(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, Node node1, FingerTree tree2) {
      return new Deep$$Lambda$43(digit, measured, tree, tree1, node, node1, tree2);
   }

   @Override
   public Object f(Object o) {
      // An argument of another runtime type throws ClassCastException here; null passes the cast
      // unchanged.
      return Deep._lambda$addDigits2$92(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, (Four)o);
   }
}
