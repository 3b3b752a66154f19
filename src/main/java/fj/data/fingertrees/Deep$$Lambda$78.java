/*
 * Captures nine values with a One fourth, then on each call of f delegates to the static helper
 * Deep._lambda$null$127 with its argument cast to Three.
 */
package fj.data.fingertrees;

import fj.F;

final  class Deep$$Lambda$78 implements F {
  private final Measured arg$1;

  private final  FingerTree arg$2;

  private final  MakeTree arg$3;

  private final  One arg$4;

  private final  Node arg$5;

  private final  Node arg$6;

  private final  Node arg$7;

  private final  Node arg$8;

  private final  FingerTree arg$9;

  private Deep$$Lambda$78(Measured measured,  FingerTree tree,  MakeTree makeTree,  One one, Node repeated, Node repeated2, Node repeated3, Node repeated4, FingerTree tree2) {
    this.arg$1 = measured;
    this.arg$2 = tree;
    this.arg$3 = makeTree;
    this.arg$4 = one;
    this.arg$5 = repeated;
    this.arg$6 = repeated2;
    this.arg$7 = repeated3;
    this.arg$8 = repeated4;
    this.arg$9 = tree2;
  }

   /**
    * Every call returns a distinct object even for identical arguments, so two results never
    * compare equal by identity.
    */
   public  static  F lambdaFactory$(Measured measured,  FingerTree tree,  MakeTree makeTree,  One one, Node repeated, Node repeated2, Node repeated3, Node repeated4, FingerTree tree2) {
    return new Deep$$Lambda$78(measured, tree, makeTree, one, repeated, repeated2, repeated3, repeated4, tree2);
  }

  @Override
  public  Object f(Object v) {
    // The nine captured fields go first in field order and the cast argument last; null passes the
    // cast, while other values that are not a Three throw ClassCastException.
    return Deep._lambda$null$127(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9,  (Three) v);
  }
}
