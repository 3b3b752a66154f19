/*
 * Shared stateless F2 that forwards to List._lambda$reverse$34, casting the first argument to List
 * and passing the second unchanged.
 */
package fj.data;

import fj.F2;

final class List$$Lambda$17 implements F2 {
  private static final List$$Lambda$17 instance = new List$$Lambda$17();

  private List$$Lambda$17() {}

  public static F2 lambdaFactory$() {
    return instance;
  }

  @Override
  public Object f(Object first, Object second) {
    return List._lambda$reverse$34((List) first, second);
  }
}
