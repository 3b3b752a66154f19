/*
 * Shared stateless F that returns isNotEmpty() of its argument, which must be a List.
 */
package fj.data;

import fj.F;

final class List$$Lambda$41 implements F {
  private static final List$$Lambda$41 instance = new List$$Lambda$41();

  private List$$Lambda$41() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return ((List) value).isNotEmpty();
  }
}
