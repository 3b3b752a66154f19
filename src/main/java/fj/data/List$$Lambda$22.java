/*
 * Shared stateless F whose single argument is passed unchanged to List._lambda$zipIndex$39; the
 * factory returns the same instance every call.
 */
package fj.data;

import fj.F;

final class List$$Lambda$22 implements F {
  private static final List$$Lambda$22 instance = new List$$Lambda$22();

  private List$$Lambda$22() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return List._lambda$zipIndex$39(value);
  }
}
