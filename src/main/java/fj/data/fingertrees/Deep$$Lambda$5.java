/*
 * Holds a Deep, a Measured, a MakeTree and two plain Objects; each call of f casts its argument to
 * One and returns Deep._lambda$snoc$4 of all six values.
 */
package fj.data.fingertrees;

import fj.F;

final class Deep$$Lambda$5 implements F {
   private final Deep arg$1;
   private final Measured arg$2;
   private final Object arg$3;
   private final MakeTree arg$4;
   private final Object arg$5;

   private Deep$$Lambda$5(Deep deep, Measured measured, Object o, MakeTree tree, Object o1) {
      this.arg$1 = deep;
      this.arg$2 = measured;
      this.arg$3 = o;
      this.arg$4 = tree;
      this.arg$5 = o1;
   }

   public static F lambdaFactory$(Deep deep, Measured measured, Object o, MakeTree tree, Object o1) {
      return new Deep$$Lambda$5(deep, measured, o, tree, o1);
   }

   @Override
   public Object f(Object o) {
      // arg$3 and arg$5 stay untyped Objects, so only the argument is type-checked, and a non-One
      // throws ClassCastException.
      return Deep._lambda$snoc$4(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, (One)o);
   }
}
