/*
 * Shared stateless F that returns head() of its argument, which must be a List.
 */
package fj.data;

import fj.F;

final class List$$Lambda$25 implements F {
  private static final List$$Lambda$25 instance = new List$$Lambda$25();

  private List$$Lambda$25() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return ((List) value).head();
  }
}
