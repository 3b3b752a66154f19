/*
 * Captures two functions f and g and forwards them with each applied value to
 * List._lambda$iterateWhile$54.
 */
package fj.data;

import fj.F;

final class List$$Lambda$46 implements F {
  private final F f;
  private final F g;

  private List$$Lambda$46(F f, F g) {
    this.f = f;
    this.g = g;
  }

  public static F lambdaFactory$(F f, F g) {
    return new List$$Lambda$46(f, g);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$iterateWhile$54(f, g, value);
  }
}
