/*
 * Captures function f and forwards it with each applied value to List._lambda$breakk$2, returning
 * that result.
 */
package fj.data;

import fj.F;

final class List$$Lambda$3 implements F {
  private final F f;

  private List$$Lambda$3(F f) {
    this.f = f;
  }

  public static F lambdaFactory$(F f) {
    return new List$$Lambda$3(f);
  }

  @Override
  public Object f(Object value) {
    return List._lambda$breakk$2(f, value);
  }
}
