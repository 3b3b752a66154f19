/*
 * Shared stateless F that returns tail() of its argument, which must be a List.
 */
package fj.data;

import fj.F;

final class List$$Lambda$26 implements F {
  private static final List$$Lambda$26 instance = new List$$Lambda$26();

  private List$$Lambda$26() {}

  public static F lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object value) {
    return ((List) value).tail();
  }
}
