/*
 * Captures function f into an F2 forwarding to List._lambda$partition$36, with the first argument
 * cast to P2 and the second passed unchanged.
 */
package fj.data;

import fj.F;
import fj.F2;
import fj.P2;

final class List$$Lambda$19 implements F2 {
  private final F f;

  private List$$Lambda$19(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$19(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$partition$36(f, (P2) first, second);
  }
}
