/*
 * Captures a FingerTree and four Nodes, and when applied passes them with its argument cast to
 * Empty to the static helper Deep._lambda$null$121, returning the helper's result.
 */
package fj.data.fingertrees;

import fj.F;

final  class Deep$$Lambda$80 implements F {
  private final  FingerTree arg$1;

  private final  Node arg$2;

  private final  Node arg$3;

  private final  Node arg$4;

  private final  Node arg$5;

  private Deep$$Lambda$80(FingerTree tree, Node repeated, Node repeated2, Node repeated3, Node repeated4) {
    this.arg$1 = tree;
    this.arg$2 = repeated;
    this.arg$3 = repeated2;
    this.arg$4 = repeated3;
    this.arg$5 = repeated4;
  }

   public  static  F lambdaFactory$(FingerTree tree, Node repeated, Node repeated2, Node repeated3, Node repeated4) {
    return new Deep$$Lambda$80(tree, repeated, repeated2, repeated3, repeated4);
  }

  @Override
  public  Object f(Object v) {
    // A non-null argument that is not an Empty throws ClassCastException here.
    return Deep._lambda$null$121(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5,  (Empty) v);
  }
}
