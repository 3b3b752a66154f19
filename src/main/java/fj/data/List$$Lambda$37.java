/*
 * Shared stateless F2 calling List.cons(first, second), with the second argument cast to List.
 */
package fj.data;

import fj.F2;

final class List$$Lambda$37 implements F2 {
  private static final List$$Lambda$37 instance = new List$$Lambda$37();

  private List$$Lambda$37() {}

  public static F2 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second) {
    return List.cons(first, (List) second);
  }
}
