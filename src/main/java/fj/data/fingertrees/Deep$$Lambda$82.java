/*
 * Captures two Measured values, a Deep and four Nodes, and when applied forwards them with its
 * argument cast to Deep to the static helper Deep._lambda$null$123.
 */
package fj.data.fingertrees;

import fj.F;

final  class Deep$$Lambda$82 implements F {
  private final Measured arg$1;

  private final  Measured arg$2;

  private final  Deep arg$3;

  private final  Node arg$4;

  private final  Node arg$5;

  private final  Node arg$6;

  private final  Node arg$7;

  /**
   * The two Measured parameters stay in order as arg$1 and arg$2 and reach the helper in that same
   * order.
   */
  private Deep$$Lambda$82(Measured measured,  Measured measured2, Deep deep, Node repeated, Node repeated2, Node repeated3, Node repeated4) {
    this.arg$1 = measured;
    this.arg$2 = measured2;
    this.arg$3 = deep;
    this.arg$4 = repeated;
    this.arg$5 = repeated2;
    this.arg$6 = repeated3;
    this.arg$7 = repeated4;
  }

   public  static  F lambdaFactory$(Measured measured,  Measured measured2, Deep deep, Node repeated, Node repeated2, Node repeated3, Node repeated4) {
    return new Deep$$Lambda$82(measured, measured2, deep, repeated, repeated2, repeated3, repeated4);
  }

  @Override
  public  Object f(Object v) {
    // The argument, cast to Deep, is passed last, after the captured Deep in third place.
    return Deep._lambda$null$123(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7,  (Deep) v);
  }
}
