/*
 * Stores a Digit, a Measured, two FingerTrees, a MakeTree and a Node, and on each call of f
 * forwards all six, plus the argument cast to One, to Deep._lambda$addDigits1$51. The constructor
 * is private, so lambdaFactory$ is the only way to get an instance.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$33 implements F {
   private final Digit arg$1;
   private final Measured arg$2;
   private final FingerTree arg$3;
   private final MakeTree arg$4;
   private final Node arg$5;
   private final FingerTree arg$6;

   private Deep$$Lambda$33(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, FingerTree tree2) {
      this.arg$1 = digit;
      this.arg$2 = measured;
      this.arg$3 = tree;
      this.arg$4 = tree1;
      this.arg$5 = node;
      this.arg$6 = tree2;
   }

   public static F lambdaFactory$(Digit digit, Measured measured, FingerTree tree, MakeTree tree1, Node node, FingerTree tree2) {
      return new Deep$$Lambda$33(digit, measured, tree, tree1, node, tree2);
   }

   @Override
   public Object f(Object o) {
      // A non-One argument throws ClassCastException here, and Deep is never reached.
      return Deep._lambda$addDigits1$51(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, (One)o);
   }
}
