/*
 * Adapts List._lambda$length$0 to F2 through one shared stateless instance, casting the first
 * argument to Integer before forwarding both.
 */
package fj.data;

import fj.F2;

final class List$$Lambda$1 implements F2 {
  private static final List$$Lambda$1 instance = new List$$Lambda$1();

  private List$$Lambda$1() {}

  public static F2 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$length$0((Integer) first, second);
  }
}
