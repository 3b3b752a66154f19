/*
 * Shared stateless F passing its argument unchanged to List._lambda$cons$50 and returning that
 * result.
 */
package fj.data;

import fj.F;

final class List$$Lambda$36 implements F {
  private static final List$$Lambda$36 instance = new List$$Lambda$36();

  private List$$Lambda$36() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return List._lambda$cons$50(value);
  }
}
