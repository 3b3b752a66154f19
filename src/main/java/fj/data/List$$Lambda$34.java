/*
 * Captures an Ord and forwards it with its argument, cast to NonEmptyList, to
 * List._lambda$minimumOption$47.
 */
package fj.data;

import fj.F;
import fj.Ord;

final class List$$Lambda$34 implements F {
  private final Ord ord;

  private List$$Lambda$34(Ord ord) {
    this.ord = ord;
  }

  public static F lambdaFactory$(Ord ord) {
    return new List$$Lambda$34(ord);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$minimumOption$47(ord, (NonEmptyList) value);
  }
}
