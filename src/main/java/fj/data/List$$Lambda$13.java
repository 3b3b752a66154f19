/*
 * Wraps a captured function f as an F2 that forwards to List._lambda$traverseList$29, casting the
 * second argument to List.
 */
package fj.data;

import fj.F;
import fj.F2;

final class List$$Lambda$13 implements F2 {
  private final F f;

  private List$$Lambda$13(F f) {
    this.f = f;
  }

  public static F2 lambdaFactory$(F f) {
    return new List$$Lambda$13(f);
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$traverseList$29(f, first, (List) second);
  }
}
