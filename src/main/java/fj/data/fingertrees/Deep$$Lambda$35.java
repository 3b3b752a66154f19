/*
 * Captures a Digit, a Measured, two FingerTrees, a MakeTree and a Node; f casts its argument to
 * Three and hands it, after the six stored values, to Deep._lambda$addDigits1$61.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$35 implements F {
   private final Digit arg$1;
   private final Measured arg$2;
   private final FingerTree arg$3;
   private final MakeTree arg$4;
   private final Node arg$5;
   private final FingerTree arg$6;

   private Deep$$Lambda$35(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, FingerTree tree2) {
      this.arg$1 = digit;
      this.arg$2 = measured;
      this.arg$3 = tree;
      this.arg$4 = tree1;
      this.arg$5 = node;
      this.arg$6 = tree2;
   }

   public static F lambdaFactory$(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, FingerTree tree2) {
      return new Deep$$Lambda$35(digit, measured, tree, tree1, node, tree2);
   }

   @Override
   public Object f(Object o) {
      // The stored fields keep the factory's parameter order, so arg$3 is the first FingerTree and
      // arg$6 the last.
      return Deep._lambda$addDigits1$61(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, (Three)o);
   }
}
