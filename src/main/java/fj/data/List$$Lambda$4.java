/*
 * Captures function f into an F2 that forwards to List._lambda$liftM2$3 with both arguments cast
 * to List.
 */
package fj.data;

import fj.F;
import fj.F2;

final class List$$Lambda$4 implements F2 {
  private final F f;

  private List$$Lambda$4(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$4(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$liftM2$3(f, (List) first, (List) second);
  }
}
