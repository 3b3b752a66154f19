/*
 * Captures eight values including a Three, and when applied forwards them with its argument, also
 * cast to Three, to the static helper Deep._lambda$null$111.
 */
package fj.data.fingertrees;

import fj.F;

final  class Deep$$Lambda$89 implements F {
  private final Measured arg$1;

  private final  FingerTree arg$2;

  private final  MakeTree arg$3;

  private final  Three arg$4;

  private final  Node arg$5;

  private final  Node arg$6;

  private final  Node arg$7;

  private final  FingerTree arg$8;

  private Deep$$Lambda$89(Measured measured,  FingerTree tree,  MakeTree makeTree,  Three three, Node repeated, Node repeated2, Node repeated3, FingerTree tree2) {
    this.arg$1 = measured;
    this.arg$2 = tree;
    this.arg$3 = makeTree;
    this.arg$4 = three;
    this.arg$5 = repeated;
    this.arg$6 = repeated2;
    this.arg$7 = repeated3;
    this.arg$8 = tree2;
  }

   /**
    * Returns a fresh instance each time; two calls with the same arguments give distinct objects.
    */
   public  static  F lambdaFactory$(Measured measured,  FingerTree tree,  MakeTree makeTree,  Three three, Node repeated, Node repeated2, Node repeated3, FingerTree tree2) {
    return new Deep$$Lambda$89(measured, tree, makeTree, three, repeated, repeated2, repeated3, tree2);
  }

  @Override
  public  Object f(Object v) {
    // Two Three values reach the helper: the captured arg$4 and the cast argument, placed last; a
    // non-null argument of another type throws ClassCastException.
    return Deep._lambda$null$111(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8,  (Three) v);
  }
}
