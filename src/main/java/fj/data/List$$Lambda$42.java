/*
 * Shared stateless F that calls List.join on its argument, which must be a List.
 */
package fj.data;

import fj.F;

final class List$$Lambda$42 implements F {
  private static final List$$Lambda$42 instance = new List$$Lambda$42();

  private List$$Lambda$42() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return List.join((List) value);
  }
}
