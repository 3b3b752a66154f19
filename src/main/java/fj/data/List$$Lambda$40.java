/*
 * Shared stateless F that returns isEmpty() of its argument, which must be a List.
 */
package fj.data;

import fj.F;

final class List$$Lambda$40 implements F {
  private static final List$$Lambda$40 instance = new List$$Lambda$40();

  private List$$Lambda$40() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return ((List) value).isEmpty();
  }
}
