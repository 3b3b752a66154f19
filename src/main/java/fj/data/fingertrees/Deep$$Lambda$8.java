/*
 * Captures a Deep, a Measured, a MakeTree and two untyped values, and when applied passes them
 * with its argument cast to Four to the static helper Deep._lambda$snoc$7.
 */
package fj.data.fingertrees;

import fj.F;

final  class Deep$$Lambda$8 implements F {
  private final  Deep arg$1;

  private final Measured arg$2;

  private final  Object arg$3;

  private final  MakeTree arg$4;

  private final  Object arg$5;

  private Deep$$Lambda$8(Deep deep, Measured measured,  Object obj, MakeTree makeTree,  Object obj2) {
    this.arg$1 = deep;
    this.arg$2 = measured;
    this.arg$3 = obj;
    this.arg$4 = makeTree;
    this.arg$5 = obj2;
  }

   public  static  F lambdaFactory$(Deep deep, Measured measured,  Object obj, MakeTree makeTree,  Object obj2) {
    return new Deep$$Lambda$8(deep, measured, obj, makeTree, obj2);
  }

  @Override
  public  Object f(Object v) {
    // The two Object captures keep their third and fifth positions in the helper call.
    return Deep._lambda$snoc$7(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5,  (Four) v);
  }
}
