/*
 * Captures nine values and, when applied, hands all of them plus its argument, cast to One, to the
 * static helper Deep._lambda$null$130, returning that helper's result.
 */
package fj.data.fingertrees;

import fj.F;
import fj.data.vector.V2;

final  class Deep$$Lambda$72 implements F {
  private final Measured arg$1;

  private final  FingerTree arg$2;

  private final  MakeTree arg$3;

  private final  V2 arg$4;

  private final  Node arg$5;

  private final  Node arg$6;

  private final  Node arg$7;

  private final  Node arg$8;

  private final  FingerTree arg$9;

  private Deep$$Lambda$72(Measured measured,  FingerTree tree,  MakeTree makeTree,  V2 v, Node repeated, Node repeated2, Node repeated3, Node repeated4, FingerTree tree2) {
    this.arg$1 = measured;
    this.arg$2 = tree;
    this.arg$3 = makeTree;
    this.arg$4 = v;
    this.arg$5 = repeated;
    this.arg$6 = repeated2;
    this.arg$7 = repeated3;
    this.arg$8 = repeated4;
    this.arg$9 = tree2;
  }

   /**
    * The constructor is private, so this is the only way to build an instance; each call makes a
    * new object that holds the given references in the same order, unchecked.
    */
   public  static  F lambdaFactory$(Measured measured,  FingerTree tree,  MakeTree makeTree,  V2 v, Node repeated, Node repeated2, Node repeated3, Node repeated4, FingerTree tree2) {
    return new Deep$$Lambda$72(measured, tree, makeTree, v, repeated, repeated2, repeated3, repeated4, tree2);
  }

  @Override
  public  Object f(Object v) {
    // A non-null argument of any other type throws ClassCastException; null passes the cast.
    return Deep._lambda$null$130(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9,  (One) v);
  }
}
