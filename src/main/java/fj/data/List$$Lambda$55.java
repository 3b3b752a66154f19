/*
 * Captures a function f and an element, forwarding both with each applied argument, cast to P2, to
 * List._lambda$null$53.
 */
package fj.data;

import fj.F;
import fj.P2;

final class List$$Lambda$55 implements F {
  private final F f;
  private final Object element;

  private List$$Lambda$55(F f, Object element) {
    this.f = f;
    this.element = element;
  }

  public static F lambdaFactory$(F f, Object element) {
    return new List$$Lambda$55(f, element);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$null$53(f, element, (P2) value);
  }
}
