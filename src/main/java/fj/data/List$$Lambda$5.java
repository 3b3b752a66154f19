/*
 * Wraps a captured function f as an F2 that forwards to List._lambda$traverseOption$6, casting the
 * second argument to Option.
 */
package fj.data;

import fj.F;
import fj.F2;

final class List$$Lambda$5 implements F2 {
  private final F f;

  private List$$Lambda$5(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$5(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$traverseOption$6(f, first, (Option) second);
  }
}
