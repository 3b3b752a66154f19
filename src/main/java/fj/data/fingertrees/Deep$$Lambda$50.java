/*
 * Holds eight values (a Digit, a Measured, a FingerTree, a MakeTree, three Nodes and a final
 * FingerTree) that only lambdaFactory$ can supply, because the constructor is private, and f
 * forwards them with its argument cast to Four to Deep._lambda$addDigits3$118.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$50 implements F {
   private final Digit arg$1;
   private final Measured arg$2;
   private final FingerTree arg$3;
   private final MakeTree arg$4;
   private final Node arg$5;
   private final Node arg$6;
   private final Node arg$7;
   private final FingerTree arg$8;

   private Deep$$Lambda$50(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, Node node1, Node node2, FingerTree tree2) {
      this.arg$1 = digit;
      this.arg$2 = measured;
      this.arg$3 = tree;
      this.arg$4 = tree1;
      this.arg$5 = node;
      this.arg$6 = node1;
      this.arg$7 = node2;
      this.arg$8 = tree2;
   }

   public static F lambdaFactory$(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, Node node1, Node node2, FingerTree tree2) {
      return new Deep$$Lambda$50(digit, measured, tree, tree1, node, node1, node2, tree2);
   }

   @Override
   public Object f(Object o) {
      // Any argument that is not a Four or null throws ClassCastException here.
      return Deep._lambda$addDigits3$118(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, (Four)o);
   }
}
