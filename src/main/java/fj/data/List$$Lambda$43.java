/*
 * Shared stateless F that calls List.fromString on its argument, which must be a String.
 */
package fj.data;

import fj.F;

final class List$$Lambda$43 implements F {
  private static final List$$Lambda$43 instance = new List$$Lambda$43();

  private List$$Lambda$43() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return List.fromString((String) value);
  }
}
