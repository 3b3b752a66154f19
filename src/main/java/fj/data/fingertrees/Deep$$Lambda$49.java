/*
 * Keeps a Digit, a Measured, a FingerTree, a MakeTree, three Nodes and a second FingerTree fixed
 * at construction, and on each call returns Deep._lambda$addDigits3$113 of those eight values and
 * the argument cast to Three.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$49 implements F {
   private final Digit arg$1;
   private final Measured arg$2;
   private final FingerTree arg$3;
   private final MakeTree arg$4;
   private final Node arg$5;
   private final Node arg$6;
   private final Node arg$7;
   private final FingerTree arg$8;

   private Deep$$Lambda$49(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, Node node1, Node node2, FingerTree tree2) {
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
      return new Deep$$Lambda$49(digit, measured, tree, tree1, node, node1, node2, tree2);
   }

   @Override
   public Object f(Object o) {
      // The argument is passed last; a value that is not a Three throws ClassCastException before
      // the helper runs.
      return Deep._lambda$addDigits3$113(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, (Three)o);
   }
}
