/*
 * Captures an Ord and, given two values, returns ord.min(first, second); the Ord is fixed per
 * instance.
 */
package fj.data;

import fj.F2;
import fj.Ord;

final class List$$Lambda$33 implements F2 {
  private final Ord ord;

  private List$$Lambda$33(Ord ord) {
    this.ord = ord;
  }

  public static F2 lambdaFactory$(Ord ord) {
    return new List$$Lambda$33(ord);
  }

  @Override
  public Object f(Object first, Object second) {
    return ord.min(first, second);
  }
}
