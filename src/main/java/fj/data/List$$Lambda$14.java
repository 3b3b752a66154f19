/*
 * Wraps a captured function f as an F2 that forwards to List._lambda$traverseV2$32, with the
 * second argument cast to V2.
 */
package fj.data;

import fj.F;
import fj.F2;
import fj.data.vector.V2;

final class List$$Lambda$14 implements F2 {
  private final F f;

  private List$$Lambda$14(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$14(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$traverseV2$32(f, first, (V2) second);
  }
}
