/*
 * Shared stateless F that returns length() of its argument, which must be a List.
 */
package fj.data;

import fj.F;

final class List$$Lambda$30 implements F {
  private static final List$$Lambda$30 instance = new List$$Lambda$30();

  private List$$Lambda$30() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return ((List) value).length();
  }
}
