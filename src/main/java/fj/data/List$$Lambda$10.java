/*
 * Wraps a captured function f as an F2 that forwards to List._lambda$traverseF$20, casting the
 * second argument to F.
 */
package fj.data;

import fj.F;
import fj.F2;

final class List$$Lambda$10 implements F2 {
  private final F f;

  private List$$Lambda$10(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$10(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$traverseF$20(f, first, (F) second);
  }
}
