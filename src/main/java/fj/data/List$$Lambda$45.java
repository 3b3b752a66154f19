/*
 * Shared stateless F that calls List.asString on its argument, which must be a List.
 */
package fj.data;

import fj.F;

final class List$$Lambda$45 implements F {
  private static final List$$Lambda$45 instance = new List$$Lambda$45();

  private List$$Lambda$45() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return List.asString((List) value);
  }
}
