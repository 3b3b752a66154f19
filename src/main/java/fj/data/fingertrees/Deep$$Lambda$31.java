/*
 * Holds a FingerTree and a Node and, when applied, passes both with the argument cast to Single
 * into Deep._lambda$append1$42, returning its result.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$31 implements F {
   private final FingerTree arg$1;
   private final Node arg$2;

   private Deep$$Lambda$31(FingerTree tree, Node node) {
      this.arg$1 = tree;
      this.arg$2 = node;
   }

   public static F lambdaFactory$(FingerTree tree, Node node) {
      return new Deep$$Lambda$31(tree, node);
   }

   @Override
   public Object f(Object o) {
      return Deep._lambda$append1$42(this.arg$1, this.arg$2, (Single)o);
   }
}
